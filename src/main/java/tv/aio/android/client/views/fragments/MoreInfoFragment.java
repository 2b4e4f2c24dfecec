package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.WatchList;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;
import tv.aio.android.client.views.helpers.VideoDisplayHelper;
import tv.aio.android.client.web.WebTaskListener;

/**
 * The more data on the selected item is displayed here. For video clips this
 * component fetches the most up to date like count for the video and
 * displays it. Component has scrolling controls to scroll the description.
 */
public class MoreInfoFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, View.OnKeyListener, View.OnFocusChangeListener, View.OnTouchListener,
        ImageLoadingListener, ServerConfig.OnServerConfigUpdatedEventListener {

    /**
     * Pixels moved per scroll step, with the sign given by getScrollRate.
     */
    private static final int SCROLL_RATE = 25;
    /**
     * Delay in milliseconds between repeated steps while auto scrolling.
     */
    private static final int SCROLL_DELAY = 100;
    private static final String LOG_TAG = "MoreInfoFragment";

    /**
     * This is set in onAttach from the host activity, or through setCallback.
     */
    private OnMoreInfoListener mCallback;
    private Video mVideo;
    /**
     * These local mirrors of the server state drive the button labels, icons and next requested
     * value.
     */
    private boolean mVideoLiked;
    private boolean mVideoMyMix;

    // Used to repeat scrolling while a scroll button is held.
    private Handler mScrollingHandler;
    private Runnable mScrollingRunnable;

    /**
     * Callback interface for the more information screen. This must be
     * implemented by the activity the fragment is attached to.
     */
    public interface OnMoreInfoListener {

        public void onShowInfoShow();

        /**
         * This action is initiated when the related videos button is clicked.
         *
         * @param video The video to show the related videos for.
         */
        public void onRelatedVideoClick(Video video);

        /**
         * This action when the share button is clicked.
         *
         * @param video The video to share
         */
        public void onMoreInfoShareButtonClick(Video video);

    }

    /**
     * Extension of the normal more info fragment above but for devices that can
     * play video locally.
     */
    public interface OnMobileMoreInfoListener extends OnMoreInfoListener {

        public void onVideoPlayClick(Video video);

    }

    /**
     * Overridden to inflate the view and set up references once the view has
     * been inflated.
     *
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_info, container, false);
        setButtonListeners(view);
        // Guest restrictions are applied when the view is created and again when a video's
        // buttons are shown. A later server config update can change share visibility again.
        if (UserSession.isUserLoggedInAsGuest()) {
            hideFunctionalityFromGuest(view);
        }

        return view;
    }

    /**
     * When the fragment is attached to the activity this method is called to
     * ensure the main activity implements the required callback interface.
     *
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity without the callback interface fails immediately, instead of
        // failing on the first button press.
        if (!(activity instanceof OnMoreInfoListener)) {
            Log.e(LOG_TAG, activity.toString() + " must implement OnMoreInfoListener");
            throw new ClassCastException(activity.toString()
                    + " must implement OnMoreInfoListener");
        }

        // The activity is kept as the callback. setCallback can replace it later.
        mCallback = (OnMoreInfoListener) activity;
    }

    /**
     * Registers this fragment for server config updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume keeps the share, related and config-hidden items in step with
        // server setting changes.
        AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);
    }

    /**
     * Unregisters this fragment from server config updates.
     */
    @Override
    public void onPause() {
        AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
        super.onPause();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Controls
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The action to take if any of the buttons are clicked.
     *
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "onClick");
        switch (v.getId()) {
            case R.id.btn_more_info_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_more_info_scroll_up:
                scrollUp();
                break;
            case R.id.btn_more_info_scroll_down:
                scrollDown();
                break;
            case R.id.btn_more_info_mymix:
                toggleMyMix();
                break;
            case R.id.btn_more_info_like:
                toggleLike();
                break;
            case R.id.btn_more_info_more_episodes:
                showRelated();
                break;
            case R.id.btn_more_info_share:
                shareVideo();
                break;
            case R.id.btn_video_play:
                playVideo();
                break;
            default:
                // Any other view only logs, so new buttons need a case here as well as a listener.
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * Populates the view with the video information such as title, episode,
     * rating, description, etc.
     *
     * @param video The video object to show the information for.
     */
    public void populateVideoInfo(Video video) {
        // The video must be stored first, because toggleLike, toggleMyMix, share, related and play
        // all read mVideo.
        setVideo(video);
        setVideoLiked(false);
        setVideoMyMix(false);
        intializeViews();

        // The feedback request is sent before the view check, so it runs even when the view is not
        // yet created. Its callback guards the UI update.
        if (video instanceof VideoClip) {
            setupVideoClip((VideoClip) video);
        }

        View v = getView();
        if (v != null) {
            ViewHelper.setTextViewText(R.id.txt_more_info_title, video.getTitle(), v);
            ViewHelper.setTextViewText(R.id.txt_more_info_episode_name, video.getEpisodeName(), v);

            ViewHelper.setTextViewText(R.id.txt_more_info_description, video.getDescription(), v);
            ViewHelper.setTextViewText(R.id.txt_more_info_addedon_value, video.getDateAdded(), v);

            VideoDisplayHelper helper = new VideoDisplayHelper(getActivity());
            String ratingText = helper.getDisplayRating(video);
            // The rating text comes from VideoDisplayHelper rather than straight from the video.
            ViewHelper.setTextViewText(R.id.txt_more_info_rating_value, ratingText, v);
            ViewHelper.setTextViewText(R.id.txt_more_info_duration_value, video.getRunTime(), v);

            // if the video is a schedule item then set the time with the
            // valid start time and the end time in the format of
            // ex.: 9:30 - 10:40
            if (video instanceof VideoScheduleItem) {
                VideoScheduleItem item = (VideoScheduleItem) video;
                DateTime start = item.getValidStartTime();
                DateTime end = item.getEndTime();
                // When either time is missing the time field is still made visible, but with empty
                // text.
                String time = "";
                if (start != null && end != null) {
                    DateTimeFormatter dateFormat = TimeUtil.getDateTimeFormatter(getActivity());
                    // Both ends use the same formatter from TimeUtil, for example "9:30 - 10:40".
                    time = String.format("%s - %s", dateFormat.print(start), dateFormat.print(end));
                }
                ViewHelper.setTextViewText(R.id.txt_more_info_time, time, v);
                ViewHelper.changeVisibility(R.id.txt_more_info_time, View.VISIBLE, v);

                // disable the following buttons and hide them.
                ViewHelper.changeVisibility(R.id.btn_more_info_mymix, View.GONE, v);
                ViewHelper.changeVisibility(R.id.btn_more_info_like, View.GONE, v);
                ViewHelper.changeVisibility(R.id.btn_more_info_more_episodes, View.GONE, v);
            } else {
                ViewHelper.changeVisibility(R.id.txt_more_info_time, View.GONE, v);
                ViewHelper.changeVisibility(R.id.btn_more_info_mymix, View.VISIBLE, v);
                ViewHelper.changeVisibility(R.id.btn_more_info_like, View.VISIBLE, v);
                ViewHelper.changeVisibility(R.id.btn_more_info_more_episodes, View.VISIBLE, v);
                // Guests still do without like and My Mix.
                if (UserSession.isUserLoggedInAsGuest()) {
                    hideFunctionalityFromGuest(v);
                }
            }

            // Set the thumbnail image
            ImageView thumbImageView = (ImageView) v.findViewById(R.id.image_video_thumb);
            if (thumbImageView != null) {
                ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
                ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(getActivity());
                BaseAioVideoHelper baseAioVideoHelper = new BaseAioVideoHelper();
                String url = baseAioVideoHelper.buildBaseAioVideoThumbUrl(video);
                // This fragment is passed as the loading listener, but its callbacks do nothing.
                imageLoader.displayImage(url,
                                         thumbImageView,
                                         imageLoaderHelper.configVideoThumbnails(),
                                         this);
            }

        }
    }

    /**
     * Action when the fragment is hidden or shown.
     *
     * {@inheritDoc}
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // when the fragment is visible set the initial focus on the back
            // button
            View view = getView();
            if (view != null) {
                Button backButton = (Button) view.findViewById(R.id.btn_more_info_back);
                // When the fragment is shown again, focus starts on the back button, the same
                // place stopAutoScrolling returns it to.
                backButton.requestFocus();
            }
        }
    }

    /**
     * Starts auto scrolling of the description text when the up or down scroll
     * button is long clicked.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click, so Android does not also perform a click on
        // release and no extra single scroll step is added.
        boolean consumed = true;
        switch (v.getId()) {
            case R.id.btn_more_info_scroll_up:
                Log.d(LOG_TAG, "Long scroll up");
                startAutoScrolling(true);
                break;
            case R.id.btn_more_info_scroll_down:
                startAutoScrolling(false);
                Log.d(LOG_TAG, "Long scroll down");
                break;
            default:
                // not handling the other events on the more information page
                // with a long click event
                consumed = false;
        }
        return consumed;
    }

    /**
     * Stops auto scrolling when the user releases the up or down scroll
     * button.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && (v.getId() == R.id.btn_more_info_scroll_up
                || v.getId() == R.id.btn_more_info_scroll_down)) {
            Log.d(LOG_TAG, "On touch release");
            stopAutoScrolling();
        }
        // Returning false lets the touch continue to the click and long-click handling, so this
        // only adds the stop on release.
        return false;
    }

    /**
     * Action to handle when a key has been pressed. This will handle when the
     * key has been taken up only on the up and down scroll buttons.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = true;
        // Only key releases on the scroll buttons are consumed. Key presses pass through so that
        // click and long-click still fire.
        if ((v.getId() == R.id.btn_more_info_scroll_down
                || v.getId() == R.id.btn_more_info_scroll_up)
                && event.getAction() == KeyEvent.ACTION_UP) {
            stopAutoScrolling();
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Handles the focus events to make changes on focus so the user can see
     * what button has been selected.
     *
     * {@inheritDoc}
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing a scroll button starts auto scrolling at once. A key or touch release on the
        // button stops it.
        if (hasFocus) {
            if (v.getId() == R.id.btn_more_info_scroll_up) {
                Log.d(LOG_TAG, "Focus changed - scroll up");
                startAutoScrolling(true);
            } else if (v.getId() == R.id.btn_more_info_scroll_down) {
                Log.d(LOG_TAG, "Focus changed - scroll down");
                startAutoScrolling(false);
            }
            int color = v.getContext().getResources().getColor(R.color.button_on);
            // A multiply filter tints the existing background rather than replacing it. The tint
            // is cleared again when focus is lost.
            v.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            // The null check applies only on focus loss. The branch above calls getBackground()
            // without one.
            if (v.getBackground() != null) {
                v.getBackground().clearColorFilter();
            }
        }
    }

    /**
     * This is used to scroll the description continuously while the user holds
     * the up or down scroll button.
     *
     * @param up Scroll up when true otherwise scroll down.
     */
    private void startAutoScrolling(final boolean up) {
        Log.d(LOG_TAG, "Start auto scroll");

        if (mScrollingHandler != null && mScrollingRunnable != null) {
            mScrollingHandler.removeCallbacks(mScrollingRunnable);
        }

        // create a runnable object that will repeat scrolling until stopped
        mScrollingHandler = new Handler();
        mScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                if (up) {
                    scrollUp();
                    Log.d(LOG_TAG, "Scrolling up");
                } else {
                    Log.d(LOG_TAG, "Scrolling down");
                    scrollDown();
                }
                // The runnable re-posts itself after each step, so scrolling repeats every
                // SCROLL_DELAY ms until stopAutoScrolling removes it. At 25 px per 100 ms the
                // description moves about 250 px per second.
                mScrollingHandler.postDelayed(this, SCROLL_DELAY);
            }
        };

        // Now run the action to scroll continuously
        mScrollingHandler.post(mScrollingRunnable);
    }

    /**
     * Stops the action to scroll the video info.
     */
    private void stopAutoScrolling() {
        // Both checks are needed because auto scrolling may never have started. Release events can
        // arrive without a prior long click or focus.
        if (mScrollingHandler != null && mScrollingRunnable != null) {
            mScrollingHandler.removeCallbacks(mScrollingRunnable);
        }
        View view = getView();
        if (view != null) {
            Button backButton = (Button) view.findViewById(R.id.btn_more_info_back);
            // Focus moves to the back button after stopping. The scroll button therefore loses
            // focus, its highlight is cleared, and focusing it again restarts scrolling.
            backButton.requestFocus();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Server calls
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Retrieves a video clip to make the call to fetch the user feedback for
     * the videoClip.
     *
     * @param video The VideoClip
     */
    private void setupVideoClip(final VideoClip video) {
        WebTaskListener taskCallback = new WebTaskListener(new BaseAioEvent() {
            @Override
            public void onEvent(Object... parameters) {
                // Only a VideoClip in the first parameter is used. Any other response leaves the
                // like state and count unchanged.
                if (parameters != null && parameters.length > 0
                        && parameters[0] instanceof VideoClip) {
                    VideoClip videoWithFeedback = (VideoClip) parameters[0];

                    // show the user's like status and the like count on the
                    // more information page
                    setVideoLiked(videoWithFeedback.getVideoUserFeedback());
                    // The feedback arrives after the request completes, and the view may be gone
                    // by then. Only the like flag is updated in that case.
                    if (getView() != null) {
                        String likes = Integer.toString(videoWithFeedback.getVideoLikes());
                        ViewHelper.setTextViewText(R.id.txt_more_info_likes_value, likes, getView());
                        // This recomputes the like label and the mix state from the user's watch
                        // list as well, so both reflect the latest data.
                        intializeViews();
                    }
                }
            }
        });
        BaseAioVideoHelper helper = new BaseAioVideoHelper();
        helper.getVideoClipWithFeedback(video, taskCallback);
    }

    private void toggleMyMix() {
        WebTaskListener taskCallback = new WebTaskListener(new BaseAioEvent() {
            @Override
            public void onEvent(Object... parameters) {
                // Two response shapes are handled. A JSON object with "success" and "id" means the
                // item was removed, and a WatchList object means it was added.
                if (parameters != null
                        && parameters.length > 0
                        && parameters[0] instanceof AioJSONObject) {

                    AioJSONObject response = (AioJSONObject) parameters[0];
                    Boolean success = JsonHelper.getBoolean(response, "success");

                    if (success) {
                        // The id must be a decimal integer string, because Integer.parseInt throws
                        // NumberFormatException otherwise.
                        String id = response.getValue("id");
                        // we still need to remove the item from the my mix and
                        // toggle the my mix item
                        UserSession
                                .getInstance()
                                .getUserDetails()
                                .removeFromWatchList(Integer
                                        .parseInt(id));
                        setVideoMyMix(!getVideoMyMix());
                        updateMyMix();
                    }
                } else if (parameters != null && parameters.length > 0
                        && parameters[0] instanceof WatchList) {
                    // add the item to the my mix and toggle the my mix
                    // item
                    UserSession.getInstance().getUserDetails()
                            .addToWatchList((WatchList) parameters[0]);
                    setVideoMyMix(!getVideoMyMix());
                    updateMyMix();
                }

            }
        });

        // Setup the parameters to toggle to mymix of the video clip and run the
        // task
        BaseAioVideoHelper helper = new BaseAioVideoHelper();
        WatchList watchList = new WatchList();
        watchList.setTitle(mVideo.getTitle());
        watchList.setType(WatchList.WatchListTypes.TITLE);
        // As with likes, the request asks for the opposite of the current mix state, and the flag
        // is flipped only when a response arrives.
        helper.toggleMyMix(watchList, !getVideoMyMix(), taskCallback);
    }

    /**
     * Sends the server request to toggle the video user status between like and
     * un-like based on the current state of the video liked parameter.
     */
    public void toggleLike() {

        WebTaskListener taskCallback = new WebTaskListener(new BaseAioEvent() {
            @Override
            public void onEvent(Object... parameters) {
                if (parameters != null
                        && parameters.length > 0
                        && parameters[0] instanceof AioJSONObject) {

                    Boolean success = JsonHelper.getBoolean((AioJSONObject) parameters[0], "success");

                    // Local like state changes only after the server reports success. On failure
                    // the button and count keep their old values.
                    if (success) {
                        // toggle the video liked status now that it has been
                        // changed on the server
                        setVideoLiked(!getVideoLiked());
                        updateLikeViews();
                    }
                }
            }
        });

        // toggle the video clip like with the opposite of its liked status
        // then send the update to the server
        BaseAioVideoHelper helper = new BaseAioVideoHelper();
        // The requested state is the opposite of the current local flag. The flag itself is
        // flipped only in the callback above.
        helper.toggleVideoLike(mVideo, !getVideoLiked(), taskCallback);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Actions
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Passes the video to the callback to show the items related to it.
     */
    private void showRelated() {
        mCallback.onRelatedVideoClick(mVideo);
    }

    /**
     * Initiates the action to play a video for mobile only.
     */
    private void playVideo() {
        // Only activities implementing the mobile listener can play. For others the click does
        // nothing.
        if (mCallback instanceof OnMobileMoreInfoListener) {
            ((OnMobileMoreInfoListener) mCallback).onVideoPlayClick(mVideo);
        }
    }

    /**
     * Initiates the action to share the video.
     */
    private void shareVideo() {
        // mCallback can be null here only if setCallback was given null.
        if (mCallback != null) {
            mCallback.onMoreInfoShareButtonClick(mVideo);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Helpers
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * View reference the buttons so when clicked the correct action occurs by
     * initiating the defined method.
     *
     * @param view The view to find the buttons to set the click listener.
     */
    private void setButtonListeners(View view) {
        // register the click handlers for the action buttons
        Button myMix = (Button) view.findViewById(R.id.btn_more_info_mymix);
        myMix.setOnClickListener(this);

        Button like = (Button) view.findViewById(R.id.btn_more_info_like);
        like.setOnClickListener(this);

        Button related = (Button) view.findViewById(R.id.btn_more_info_more_episodes);
        related.setOnClickListener(this);

        Button back = (Button) view.findViewById(R.id.btn_more_info_back);
        back.setOnClickListener(this);

        Button share = (Button) view.findViewById(R.id.btn_more_info_share);
        share.setOnClickListener(this);

        // handles the scrolling of the description up and down button.
        Button scrollUp = (Button) view.findViewById(R.id.btn_more_info_scroll_up);
        // Scroll buttons get click, key, focus, long-click and touch listeners. Single steps, auto
        // scrolling and its stop all depend on these together.
        scrollUp.setOnClickListener(this);
        scrollUp.setOnKeyListener(this);
        scrollUp.setOnFocusChangeListener(this);
        scrollUp.setOnLongClickListener(this);
        scrollUp.setOnTouchListener(this);

        Button scrollDown = (Button) view.findViewById(R.id.btn_more_info_scroll_down);
        scrollDown.setOnClickListener(this);
        scrollDown.setOnKeyListener(this);
        scrollDown.setOnFocusChangeListener(this);
        scrollDown.setOnLongClickListener(this);
        scrollDown.setOnTouchListener(this);

        // only some layouts have the play button so check to see if it is
        // available and set listener.
        Button play = (Button) view.findViewById(R.id.btn_video_play);
        // Only some layouts contain a play button, so findViewById may return null here.
        if (play != null) {
            play.setOnClickListener(this);
        }
    }

    /**
     * Reads the video clip object change the views based on state of if the
     * user has liked or not and if the video clip is in my mix already.
     */
    private void intializeViews() {
        View view = getView();
        if (view != null) {
            Button likeButton = (Button) view.findViewById(R.id.btn_more_info_like);
            if (getVideoLiked()) {
                likeButton.setText(getString(R.string.more_info_btn_unlike));
            } else {
                likeButton.setText(getString(R.string.more_info_btn_like));
            }

            Resources resources = getResources();
            Button btn = (Button) view.findViewById(R.id.btn_more_info_mymix);
            Drawable mixBtnDrawable;

            // check to see if the videoclip has been added to the my mix
            WatchList watchList = new WatchList();
            watchList.setTitle(mVideo.getTitle());
            watchList.setType(WatchList.WatchListTypes.TITLE);
            UserData userData = UserSession.getInstance()
                    .getUserDetails();

            // Missing user data is treated as not in the mix.
            if (userData != null && userData.watchListItemExists(watchList)) {
                mixBtnDrawable = resources.getDrawable(R.drawable.btn_mix_check);
                setVideoMyMix(true);
            } else {
                mixBtnDrawable = resources.getDrawable(R.drawable.btn_mix_plus);
                setVideoMyMix(false);
            }
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, mixBtnDrawable, null);

        }
    }

    /**
     * Updates the like button text and the like count after the like status
     * has changed.
     */
    private void updateLikeViews() {
        View view = getView();
        if (view != null) {
            Button likeButton = (Button) view.findViewById(R.id.btn_more_info_like);
            if (getVideoLiked()) {
                likeButton.setText(getString(R.string.more_info_btn_unlike));
            } else {
                likeButton.setText(getString(R.string.more_info_btn_like));
            }

            // The current count is read back from the likes text view, so that text must hold a
            // plain integer, as set in setupVideoClip. For example, "5" becomes 6 after a like and
            // 4 after an unlike.
            int likes = Integer.parseInt(ViewHelper.getTextViewText(R.id.txt_more_info_likes_value,
                                                                    view));
            if (getVideoLiked()) {
                likes++;
            } else {
                // An unlike never takes the shown count below zero, so "0" stays 0.
                if (likes - 1 >= 0) {
                    likes = likes - 1;
                } else {
                    likes = 0;
                }
            }

            ViewHelper.setTextViewText(R.id.txt_more_info_likes_value, Integer.toString(likes), view);
        }
    }

    /**
     * Updates the mymix drawable for the button to indicate whether the item
     * is in the MyMix.
     */
    private void updateMyMix() {
        View view = getView();
        if (view != null) {
            Resources resources = getResources();
            Button btn = (Button) view.findViewById(R.id.btn_more_info_mymix);
            Drawable mixBtnDrawable;
            if (getVideoMyMix()) {
                mixBtnDrawable = resources.getDrawable(R.drawable.btn_mix_check);
            } else {
                mixBtnDrawable = resources.getDrawable(R.drawable.btn_mix_plus);
            }
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, mixBtnDrawable, null);
        }
    }

    /**
     * Scrolls the textview description up.
     */
    private void scrollUp() {
        scroll(ScrollDirection.SCROLL_UP);
    }

    /**
     * Scrolls the textview description down.
     */
    private void scrollDown() {
        scroll(ScrollDirection.SCROLL_DOWN);
    }

    /**
     * Scrolls the textview description based on the value the in
     * ScrollDirection. The scroll rate is the same for all devices and is set
     * in the scroll rate field variable.
     *
     * @param scrollDirection The direction to scroll the description.
     */
    private void scroll(ScrollDirection scrollDirection) {
        View view = getView();
        if (view != null) {
            ScrollView scrollView = (ScrollView) view
                    .findViewById(R.id.scroll_more_info_description);
            if (scrollView != null) {
                // Each call moves the description one step of SCROLL_RATE pixels up or down.
                int scrollRate = getScrollRate(scrollDirection);
                scrollView.smoothScrollBy(0, scrollRate);
            }
        }
    }

    /**
     * Gets the scroll amount for one scroll step.
     *
     * @param scrollDirection The scroll direction determines the positive or
     *            negative integer value returned.
     * @return Positive integer if the scroll direction is down, otherwise
     *         negative in which is up.
     */
    int getScrollRate(ScrollDirection scrollDirection) {
        int rate;
        switch (scrollDirection) {
            case SCROLL_UP:
                // A negative dy in smoothScrollBy moves the content toward the top.
                rate = -SCROLL_RATE;
                break;
            case SCROLL_DOWN:
                rate = SCROLL_RATE;
                break;
            default:
                // Both enum values are handled above. This branch is reached only if a new
                // direction is added without a case here.
                throw new UnsupportedOperationException("Unknown ScrollDirection: "
                        + scrollDirection);
        }
        return rate;
    }

    /**
     * Guests do not have functionality such as share, mymix or like so removes
     * the buttons and shifts up the focus down the chain.
     *
     * @param view The View containing objects with IDs to hide.
     */
    private void hideFunctionalityFromGuest(View view) {
        view.findViewById(R.id.btn_more_info_like).setVisibility(View.GONE);
        view.findViewById(R.id.btn_more_info_mymix).setVisibility(View.GONE);
        view.findViewById(R.id.btn_more_info_share).setVisibility(View.GONE);
        // The like, mix and share buttons are gone for guests, so the focus chain links back and
        // related episodes directly.
        view.findViewById(R.id.btn_more_info_back).setNextFocusRightId(R.id.btn_more_info_more_episodes);
        view.findViewById(R.id.btn_more_info_more_episodes).setNextFocusLeftId(R.id.btn_more_info_back);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Getters and Setters
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the callback listener supplied by the component using this
     * fragment.
     *
     * @return OnMoreInfoListener Object reference to the callback listener.
     */
    public OnMoreInfoListener getCallback() {
        return mCallback;
    }

    /**
     * Sets the callback listener.
     *
     * @param callback The listener to call events for.
     */
    public void setCallback(OnMoreInfoListener callback) {
        this.mCallback = callback;
    }

    /**
     * Gets the video that is currently being shown in more information.
     *
     * @return Video to get the details for.
     */
    public Video getVideo() {
        return mVideo;
    }

    /**
     * Sets the video and information to show about the video on the more
     * information fragment.
     *
     * @param video The Video object to set the fragment information.
     */
    public void setVideo(Video video) {
        this.mVideo = video;
    }

    /**
     * Gets the true or false value if the video clip has been liked or unliked.
     * When true the user has selected to "like" the video, otherwise if false
     * the user has the video and select "unlike" the video.
     *
     * @return True if the video clip is liked otherwise un-liked.
     */
    public boolean getVideoLiked() {
        return mVideoLiked;
    }

    /**
     * Set the video liked to be true or false to determine of the video has
     * been liked, meaning true or unliked(i.e. false).
     *
     * @param videoLiked True if liked or false if unliked.
     */
    public void setVideoLiked(boolean videoLiked) {
        this.mVideoLiked = videoLiked;
    }

    /**
     * Returns a boolean determining if the my mix for this fragment is true or
     * false. If true, the video has been added to mymix otherwise not.
     *
     * @return True if the video was added to mymix, false otherwise.
     */
    public boolean getVideoMyMix() {
        return mVideoMyMix;
    }

    /**
     * Sets whether the video is in my mix.
     *
     * @param videoMyMix True to check the video into mymix, otherwise false to
     *            indicate the videos is not in mymix.
     */
    public void setVideoMyMix(boolean videoMyMix) {
        this.mVideoMyMix = videoMyMix;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Callbacks
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * The image loader callbacks do nothing, and the thumbnail result is not acted on here.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * Server has informed the client that is has been updated so must update
     * the view to reflect the changes. One use case for this is the allow sharing
     * that needs to be taken from the server on a moment notice if the setting
     * changes.
     */
    @Override
    public void onServerConfigUpdated() {
        Log.i(LOG_TAG, "onServerConfigUpdated");

        View view = getView();
        if (view != null) {
            ServerConfig serverConfig = AioConfig.getServerConfig();
            int shareVisibility = View.GONE;
            // Share is shown only to non-guests, and only when the server allows Facebook or
            // Twitter.
            if (!UserSession.isUserLoggedInAsGuest() && (serverConfig.getAllowFacebook()
                    || serverConfig.getAllowTwitter())) {
                shareVisibility = View.VISIBLE;
            }
            ViewHelper.changeVisibility(R.id.btn_more_info_share, shareVisibility, view);

            int nextEpisodesVisibility = View.GONE;
            // The related episodes button follows the server flag for guests and non-guests alike.
            if (serverConfig.isRelatedVideosEnabled()) {
                nextEpisodesVisibility = View.VISIBLE;
            }
            ViewHelper.changeVisibility(R.id.btn_more_info_more_episodes,
                                        nextEpisodesVisibility,
                                        view);

            // Guests use a separate list of items to hide.
            int hiddenItemsArray = R.array.menu_items_to_hide;
            if (UserSession.isUserLoggedInAsGuest()) {
                hiddenItemsArray = R.array.menu_items_to_hide_from_guest;
            }
            // This runs after the share and related visibility above, so views named in the config
            // array end up hidden even if made visible there.
            ViewVisibilityConfigHelper.hideViewsBasedOnConfig(getActivity(),
                                                              hiddenItemsArray,
                                                              view);
        }
    }

    /**
     * Used to determine whether to scroll up or down.
     */
    private static enum ScrollDirection {
        /**
         * Used when the user clicks the up button.
         */
        SCROLL_UP,

        /**
         * Used when the user clicks the down button.
         */
        SCROLL_DOWN
    }
}
