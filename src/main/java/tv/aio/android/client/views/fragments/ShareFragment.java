/*
 * Shows a share drawer that writes a message about a video and posts it to Facebook or Twitter,
 * passing each share response to the host activity through OnShareVideoListener. setVideo stores
 * the video, and displayVideoDetails then fills the compose field from a template, updates the
 * character count, loads the thumbnail and checks the social associations. The share buttons are
 * disabled first and only enabled later, when an association lookup returns JSON with a non-null
 * "name". onResume registers a server config listener and onPause removes it; when the config
 * arrives, buttons for disallowed networks are hidden. The Twitter button also depends on
 * mTwitterAssociated and on the message staying within 117 characters.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.Facebook;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.Twitter;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.views.helpers.FacebookHelper;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;

public class ShareFragment extends FormFragment
        implements View.OnClickListener, ImageLoadingListener, TextWatcher,
        ServerConfig.OnServerConfigUpdatedEventListener {
    private static String LOG_TAG = "AIO_FRAGMENT_SHARE";

    // activities that implement this interface will be called back with results of share calls
    public interface OnShareVideoListener {
        /**
         * Called from the share event only when its first argument is an AioJSONObject; any other
         * result is dropped without calling the host.
         */
        public void onShareVideoToFacebook(AioJSONObject response);
        public void onShareVideoToTwitter(AioJSONObject response);
    }

    /**
     * Applied together with setEnabled in enableButton and disableButton, so a disabled button
     * stays visible at 30% opacity.
     */
    private static final float BUTTON_ENABLED_ALPHA = 1.0f;
    private static final float BUTTON_DISABLED_ALPHA = 0.3f;

    /**
     * Null until setVideo runs; displayVideoDetails does nothing while it is null, and both share
     * methods pass it as it stands.
     */
    private Video mVideo;
    /**
     * The host activity, set in onAttach, which refuses any activity that does not implement
     * OnShareVideoListener.
     */
    private OnShareVideoListener mCallback;
    /**
     * Reset to false at the start of each Twitter association check and set true only by its
     * success callback; displayCharactersRemaining reads it so that typing short text cannot
     * enable Twitter for an account with no association.
     */
    private boolean mTwitterAssociated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookHelper facebookHelper = FacebookHelper.getInstance();
        // Checks the Facebook login once when the fragment is created; onResume and
        // onHiddenChanged repeat the check for when the drawer is reached another way.
        facebookHelper.checkForFacebookLogin(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_drawer, container, false);
        // wire edittext on focus events (for highlighting border of parent)
        setUpEditTextListeners(view);

        EditText compose = (EditText) view.findViewById(R.id.edittxt_share_message_compose);
        compose.addTextChangedListener(this);
        // Compose field key events go to onKey below, which turns D-pad presses into focus moves.
        compose.setOnKeyListener(this);

        Button facebookButton = (Button) view.findViewById(R.id.btn_share_facebook);
        facebookButton.setOnClickListener(this);

        Button twitterButton = (Button) view.findViewById(R.id.btn_share_twitter);
        twitterButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // register for 'server config updated' callbacks
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);

        // if we're moving from the video details page to sharing from the drawer, we haven't checked
        // on fb login
        FacebookHelper facebookHelper = FacebookHelper.getInstance();
        facebookHelper.checkForFacebookLogin(getActivity());

        // Does nothing until the server config is loaded; onServerConfigUpdated calls it again
        // once the config is loaded.
        verifySocialAssociations();

        // If setVideo ran before the fragment was added, the screen is filled in here instead.
        if(mVideo != null){
            displayVideoDetails();
        }
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume, so config updates reach this fragment only while
        // it is resumed and its view exists.
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            // if we're moving from the video details page to sharing from the drawer,
            // we haven't checked on fb login
            FacebookHelper facebookHelper = FacebookHelper.getInstance();
            facebookHelper.checkForFacebookLogin(getActivity());

            // give the facebook button focus
            View view = getView();
            // When the drawer is shown again, focus starts on the Facebook button rather than on
            // the compose field.
            view.findViewById(R.id.btn_share_facebook)
                .requestFocus();
        }
    }

    public void setVideo(Video video) {
        mVideo = video;

        // If we have been added to an activity, attempt ui updates.
        // Otherwise, onResume will take care of this.
        if(isAdded()) {
            // Only after the fragment is added; displayVideoDetails needs getView, which it reads
            // without a null check.
            displayVideoDetails();
        }
    }

    public void displayVideoDetails() {
        if(mVideo != null) {
            // if view is null, fail hard
            View view = getView();

            String template = getString(R.string.share_edittxt_message_template);
            String appName = getString(R.string.app_name);
            // The template gets two arguments, the video title first and the app name second, in
            // that order.
            String message = String.format(template, mVideo.getTitle(), appName);

            EditText editText =
                    (EditText) view.findViewById(R.id.edittxt_share_message_compose);
            // setText also notifies the TextWatcher registered in onCreateView, so onTextChanged
            // already recounts the characters at this point.
            editText.setText(message);
            // give the compose field focus
            editText.requestFocus();

            // Recounts using the full template message, which may already exceed the Twitter limit
            // and disable that button.
            displayCharactersRemaining(message.length());

            // load thumbnail
            ImageView imageView = (ImageView) view.findViewById(R.id.image_video_thumb);

            // get instance of imageloader
            ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
            // Both the loader and its display options come from ImageLoaderHelper; this fragment
            // is passed as the loading listener, whose callbacks are empty.
            ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(getActivity());

            // build url of the thumbnail
            BaseAioVideoHelper baseAioVideoHelper = new BaseAioVideoHelper();
            // The thumbnail URL is built from the current video by BaseAioVideoHelper.
            String thumbUrl = baseAioVideoHelper.buildBaseAioVideoThumbUrl(mVideo);

            // load the image asyncronously
            imageLoader.displayImage(thumbUrl, imageView,
                                     imageLoaderHelper.configVideoThumbnails(), this);

            // check if we can post to facebook and/or twitter
            verifySocialAssociations();
        }
    }

    @Override
    public void onClick(View v) {

        // Each share button starts its post and then closes the drawer right away; the share
        // result arrives later through mCallback and is not waited for.
        switch(v.getId()) {
            case R.id.btn_share_facebook:
                // Must run before onBackPressed, because it reads the compose text from this
                // fragment's view.
                shareToFacebook();
                getActivity().onBackPressed();
                break;
            case R.id.btn_share_twitter:
                shareToTwitter();
                getActivity().onBackPressed();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Starts as true, so a D-pad key on the compose field counts as handled even if no target
        // view is found.
        boolean handled = true;

        Activity activity = getActivity();

        if(activity == null) {
            // With no activity there is nothing to look up focus targets in, so the parent class
            // handles every key.
            handled = super.onKey(view, keyCode, event);
        } else {
            switch(view.getId()) {
                case R.id.edittxt_share_message_compose:
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Looks up the compose field's configured next-focus id for this
                            // direction across the whole activity; onServerConfigUpdated changes
                            // the down target when Facebook is hidden.
                            View upView = activity.findViewById(view.getNextFocusUpId());
                            requestFocusOnView(upView);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            View downView = activity.findViewById(view.getNextFocusDownId());
                            requestFocusOnView(downView);
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            View leftView = activity.findViewById(view.getNextFocusLeftId());
                            requestFocusOnView(leftView);
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            View rightView = activity.findViewById(view.getNextFocusRightId());
                            requestFocusOnView(rightView);
                            break;
                        default:
                            // Keys other than the D-pad go to the parent class, so typing still
                            // works normally.
                            handled = super.onKey(view, keyCode, event);
                    }
                    break;
                default:
                    handled = super.onKey(view, keyCode, event);
            }
        }

        return handled;
    }

    private void requestFocusOnView(View view) {
        // A lookup that finds nothing leaves focus where it is.
        if(view != null) {
            view.requestFocus();
        }
    }

    /**
     * The four image loading callbacks do nothing; ImageLoader puts the bitmap into the ImageView
     * on its own.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Runs on every edit; for example, 120 characters leaves -3 remaining and disables the
        // Twitter button.
        displayCharactersRemaining(charSequence.length());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // confirm that the parent activity implements the callback
        if(!(activity instanceof OnShareVideoListener)) {
            String errorString = activity.toString() + " must implement OnShareVideoListener";
            Log.e(LOG_TAG, errorString);
            // Stops the attach when the host cannot receive share results, instead of failing
            // later when mCallback is used.
            throw new ClassCastException(errorString);
        }

        mCallback = (OnShareVideoListener) activity;
    }

    @Override
    /**
     * Called from event listener after server config is updated from server.
     */
    public void onServerConfigUpdated() {

        Log.i(LOG_TAG, "onServerConfigUpdated");

        // Hiding Facebook also sends the compose field's down focus to the Twitter button, because
        // onKey follows this id and would otherwise target a view that is gone.
        if (!AioConfig.getServerConfig().getAllowFacebook()) {
            // Determine if facebook is allowed or not, and modify the drawer accordingly
            getView().findViewById(R.id.btn_share_facebook)
                     .setVisibility(View.GONE);
            // change focus setting for share message text field
            getView().findViewById(R.id.edittxt_share_message_compose)
                     .setNextFocusDownId(R.id.btn_share_twitter);
        }
        // Hiding Twitter leaves the focus ids unchanged.
        if (!AioConfig.getServerConfig().getAllowTwitter()) {
            // Determine if twitter is allowed or not, and modify the drawer accordingly
            getView().findViewById(R.id.btn_share_twitter)
                     .setVisibility(View.GONE);
        }

        // now that the config is loaded, check if we can post to facebook and/or twitter
        verifySocialAssociations();
    }

    /**
     * Posts the compose text as it stands now, including any user edits to the template, together
     * with mVideo.
     */
    private void shareToFacebook() {
        // get the user's message from compose field
        EditText messageComposeEditText =
                (EditText) getView().findViewById(R.id.edittxt_share_message_compose);
        String message = messageComposeEditText.getText().toString();

        Facebook facebook = Facebook.getInstance();
        facebook.shareVideo(message, mVideo, new BaseAioEvent() {
            @Override
            public void onEvent(Object... arguments) {
                // The host hears of the share only when the event passes a JSON response first.
                if ((arguments != null) && (arguments.length > 0) && (arguments[0] instanceof AioJSONObject)) {
                    AioJSONObject response = (AioJSONObject) arguments[0];
                    mCallback.onShareVideoToFacebook(response);
                }
            }
        });
    }

    /**
     * Same flow as shareToFacebook, but through Twitter and onShareVideoToTwitter.
     */
    private void shareToTwitter() {
        // get the user's message from compose field
        EditText messageComposeEditText =
                (EditText) getView().findViewById(R.id.edittxt_share_message_compose);
        String message = messageComposeEditText.getText().toString();

        Twitter twitter = Twitter.getInstance();
        twitter.shareVideo(message, mVideo, new BaseAioEvent() {
            @Override
            public void onEvent(Object... arguments) {
                if ((arguments != null) && (arguments.length > 0) && (arguments[0] instanceof AioJSONObject)) {
                    AioJSONObject response = (AioJSONObject) arguments[0];
                    mCallback.onShareVideoToTwitter(response);
                }
            }
        });
    }

    /**
     * Updates the remaining count and can disable Twitter, but re-enables it only when associated.
     * For 100 characters the count shows 17 and the button is enabled if associated; for 117 it
     * shows 0 and is still allowed; for 130 it shows -13 and is disabled.
     */
    private void displayCharactersRemaining(int charCount) {
        Button twitterButton = (Button) getView().findViewById(R.id.btn_share_twitter);

        // The limit appears here and again in the comparison below; the two values must change
        // together.
        int remaining = 117 - charCount;
        String template = getString(R.string.share_txt_twitter_limit);
        String message = String.format(template, remaining);

        // Within the limit, an unassociated button keeps the disabled state set by
        // verifyTwitterAssociation.
        if(charCount <= 117) {
            if(mTwitterAssociated) {
                enableButton(twitterButton);
            }
        } else {
            disableButton(twitterButton);
        }

        TextView remainingCharactersTextView =
                (TextView) getView().findViewById(R.id.txt_share_remaining_count);
        remainingCharactersTextView.setText(message);
    }

    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setAlpha(BUTTON_DISABLED_ALPHA);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setAlpha(BUTTON_ENABLED_ALPHA);
    }

    private void verifySocialAssociations() {
        Log.i(LOG_TAG, "verifySocialAssociations");

        ServerConfig serverConfig = AioConfig.getServerConfig();
        // Until the config is loaded nothing is checked, so both buttons keep their layout state;
        // a network that is not allowed is never checked, and its button is hidden.
        if(serverConfig.isLoaded()) {
            if (AioConfig.getServerConfig().getAllowFacebook()) {
                verifyFacebookAssociation();
            }
            if (AioConfig.getServerConfig().getAllowTwitter()) {
                verifyTwitterAssociation();
            }
        }
    }

    private void verifyFacebookAssociation() {
        Log.i(LOG_TAG, "verifyFacebookAssociation");

        // Disabled before the lookup so it cannot be pressed while the association is unknown; any
        // response without a non-null "name" leaves it disabled.
        Button facebookButton = (Button) getView().findViewById(R.id.btn_share_facebook);
        disableButton(facebookButton);
        Facebook facebook = Facebook.getInstance();
        // The lookup answers later, through a callback that does not hold the button found above.
        facebook.getAssociation(new BaseAioEvent() {
            @Override
            public void onEvent(Object... arguments) {
                // do we have args, and is the expected JSON object returned as the first arg?
                if((arguments != null) && (arguments.length >= 1) && (arguments[0] instanceof AioJSONObject)) {
                    View view = getView();
                    // The view may be gone by the time the lookup answers, so the button is found
                    // again and checked for null.
                    if(view != null) {
                        Button button = (Button) view.findViewById(R.id.btn_share_facebook);

                        if((button != null) &&
                                ValidationHelper.JSONPropertySetNotNull((AioJSONObject) arguments[0], "name")) {
                            enableButton(button);
                        }
                    }
                }
            }
        });
    }

    private void verifyTwitterAssociation() {
        Log.i(LOG_TAG, "verifyTwitterAssociation");

        Button twitterButton = (Button) getView().findViewById(R.id.btn_share_twitter);
        disableButton(twitterButton);
        // Cleared together with the disable so a true value left from an earlier check cannot let
        // the text watcher re-enable the button.
        mTwitterAssociated = false;
        Twitter twitter = Twitter.getInstance();
        twitter.getAssociation(new BaseAioEvent() {
            @Override
            public void onEvent(Object... arguments) {
                // do we have args, and is the expected JSON object returned as the first arg?
                if((arguments != null) && (arguments.length >= 1) && (arguments[0] instanceof AioJSONObject)) {
                    View view = getView();
                    if(view != null) {
                        Button button = (Button) view.findViewById(R.id.btn_share_twitter);

                        if((button != null) &&
                                ValidationHelper.JSONPropertySetNotNull((AioJSONObject) arguments[0], "name")) {
                            // Set before enabling so that later edits within 117 characters keep
                            // Twitter enabled.
                            mTwitterAssociated = true;
                            enableButton(button);
                        }
                    }
                }
            }
        });
    }

}
