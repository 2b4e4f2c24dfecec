/*
 * Shows the row of Guide controls and forwards each tap to the hosting activity, which must
 * implement OnGuideButtonBarClickListener or attaching fails. onAttach stores the activity as the
 * callback, onCreateView wires every button to onClick, and onClick maps the tapped view's id to
 * exactly one callback method. Between onResume and onPause the fragment listens for server config
 * updates and hides the share button for guests, or when neither Facebook nor Twitter sharing is
 * allowed. setFromVideo loads the video's thumbnail into the back-to image button and reveals its
 * container once the image arrives.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;
import tv.aio.android.client.views.listener.OnGuideButtonBarClickListener;

/**
 * Manages the video button bar of the Guide screen.
 */
public class GuideButtonBarFragment extends Fragment implements View.OnClickListener,
        ServerConfig.OnServerConfigUpdatedEventListener {

    /**
     * Tag used for every log line of this fragment.
     */
    private static final String LOG_TAG = "GuideButtonBarFragment";

    /**
     * The hosting activity, set in onAttach; each handled click in onClick is forwarded here.
     */
    private OnGuideButtonBarClickListener mCallback;

    /**
     * Builds the thumbnail URL used by setBackToButtonDrawable.
     */
    private BaseAioVideoHelper mBaseAioVideoHelper;

    /**
     * Inflate the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(LOG_TAG, "Inflating fragment");
        // Created on every inflation; setFromVideo depends on it, so it should be called only
        // after the view exists.
        mBaseAioVideoHelper = new BaseAioVideoHelper();

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_guide_button_bar, container, false);

        // The menu control is an ImageView rather than a Button, but it goes through the same
        // onClick dispatch.
        ImageView menuView = (ImageView) rootView.findViewById(R.id.btn_guide_description_menu);
        menuView.setOnClickListener(this);

        Button fullscreenButton = (Button) rootView.findViewById(R.id.btn_guide_description_fullscreen);
        fullscreenButton.setOnClickListener(this);

        Button searchButton = (Button) rootView.findViewById(R.id.btn_guide_description_search);
        searchButton.setOnClickListener(this);

        Button playpauseButton = (Button) rootView.findViewById(R.id.btn_guide_description_playpause);
        playpauseButton.setOnClickListener(this);

        Button showMoreButton = (Button) rootView.findViewById(R.id.btn_guide_description_showmore);
        showMoreButton.setOnClickListener(this);

        Button shareButton = (Button) rootView.findViewById(R.id.btn_guide_description_share);
        shareButton.setOnClickListener(this);

        Button backToButton = (Button) rootView.findViewById(R.id.btn_guide_description_backto);
        backToButton.setOnClickListener(this);

        // The image button and the text button above both lead to the same back-to callback.
        ImageButton backtoImage = (ImageButton) rootView.findViewById(R.id.btn_guide_description_backto_drawable);
        backtoImage.setOnClickListener(this);

        return rootView;
    }

    /**
     * Handle click events for the buttons of the bar.
     */
    @Override
    public void onClick(View v) {

        // Dispatch on the tapped view's id, so each id has to be wired in onCreateView to reach
        // this switch.
        switch (v.getId()) {
            case R.id.btn_guide_description_menu:
                mCallback.onMenuButtonClick();
                break;
            case R.id.btn_guide_description_fullscreen:
                mCallback.onFullScreenButtonClick();
                break;
            case R.id.btn_guide_description_search:
                mCallback.onSearchButtonClick();
                break;
            case R.id.btn_guide_description_playpause:
                mCallback.onPlayPauseButtonClick();
                break;
            case R.id.btn_guide_description_showmore:
                mCallback.onShowMoreButtonClick();
                break;
            // Two ids share one case: tapping either the back-to text or its thumbnail image
            // triggers the same callback.
            case R.id.btn_guide_description_backto:
            case R.id.btn_guide_description_backto_drawable:
                mCallback.onGuideDescriptionBackToButtonClicked();
                break;
            case R.id.btn_guide_description_share:
                mCallback.onShareButtonClick();
                break;
            default:
                // Views without a case only log a warning; no callback fires.
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * Register ourselves as listener for the server config updates so we can
     * adjust visibility of the buttons if needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered each time the fragment comes to the front; onPause removes it again, so
        // updates reach this fragment only while it is resumed.
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);
    }

    /**
     * Stop listening for server config updates while this screen is not in front.
     */
    @Override
    public void onPause() {
        // Unregistered before the superclass pause, the mirror image of onResume.
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    /**
     * Confirm that the parent activity has implemented the callback interface.
     * If not, it throws an exception.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener the cast throws; it is logged and
            // rethrown so the failure shows at attach time rather than at the first click.
            mCallback = (OnGuideButtonBarClickListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString() + " must implement OnGuideDescriptionButtonClickListener");
            throw new ClassCastException(activity.toString() + " must implement OnGuideDescriptionButtonClickListener");
        }
    }

    /**
     * Callback used when config data has been updated.
     */
    @Override
    public void onServerConfigUpdated() {

        Log.i(LOG_TAG, "onServerConfigUpdated");

        // An update can arrive when no view exists yet or any more; then there is nothing to
        // change.
        if (getView() == null) {
            return;
        }

        // Guests never see the share button, whatever the server's sharing flags say.
        if (UserSession.isUserLoggedInAsGuest()) {

            getView().findViewById(R.id.btn_guide_description_share).setVisibility(View.GONE);
            // With share gone, D-pad right from show-more is sent straight to back-to so focus
            // never lands on the hidden button.
            getView().findViewById(R.id.btn_guide_description_showmore).setNextFocusRightId(R.id.btn_guide_description_backto);

        } else if (!AioConfig.getServerConfig().getAllowFacebook() && !AioConfig.getServerConfig().getAllowTwitter()) {

            // Sharing needs at least one of Facebook or Twitter; with both disabled the button is
            // hidden and focus rerouted exactly as for guests.
            getView().findViewById(R.id.btn_guide_description_share).setVisibility(View.GONE);
            getView().findViewById(R.id.btn_guide_description_showmore).setNextFocusRightId(R.id.btn_guide_description_backto);
        }
    }

	/**
	 * Public entry point; right now it only sets the back-to thumbnail from the given video.
	 */
	public void setFromVideo(Video video) {
		setBackToButtonDrawable(video);
	}

    /**
     * Loads the video thumbnail asynchronously, asking for a square image whose side is the
     * button's current height, so a 48 px tall button requests 48×48.
     */
    private void setBackToButtonDrawable(Video video) {

        final ImageButton backToButton;
        ImageLoader imageLoader;
        ImageSize targetSize;
        String imageUri;

        Activity parentActivity = getActivity();
        // Skipped while detached, since the image loader and getResources both need the activity.
        if (parentActivity != null) {
            backToButton = (ImageButton) getView().findViewById(R.id.btn_guide_description_backto_drawable);
            imageLoader = ImageLoaderHelper.getInstance().getImageLoaderInstance(getActivity());

            int heightPx = backToButton.getHeight();
            targetSize = new ImageSize(heightPx, heightPx);

            imageUri = mBaseAioVideoHelper.buildBaseAioVideoThumbUrl(video);
            // A null URL means nothing is loaded and the back-to container keeps its current
            // visibility.
            if (imageUri != null) {
                imageLoader.loadImage(imageUri, targetSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // The load completes later; if the fragment has been detached in the
                        // meantime the bitmap is dropped.
                        if (getActivity() != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), loadedImage);
                            backToButton.setImageDrawable(bitmapDrawable);
                            // The container is revealed only after an image has actually loaded.
                            getView().findViewById(R.id.backto_container).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes the search button visible; does nothing when the view has not been created.
     */
    public void showSearchButton() {
        final View view = getView();
        if (view != null) {
            ViewHelper.changeVisibility((Button) view.findViewById(R.id.btn_guide_description_search), View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the button also gives up its space in the bar.
     */
    public void hideSearchButton() {
        final View view = getView();
        if (view != null) {
            ViewHelper.changeVisibility((Button) view.findViewById(R.id.btn_guide_description_search), View.GONE);
        }
    }
}
