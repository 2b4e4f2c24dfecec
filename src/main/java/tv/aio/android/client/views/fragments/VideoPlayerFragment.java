/*
 * Hosts one video at a time inside a fragment: it picks a player adapter for each video's type,
 * inserts the adapter's view into the video container and relays the adapter's events to the
 * attached activity. The adapter comes from a proprietary handler, from two lazily built maps
 * (video type to player key to adapter class, built by reflection), or else from a WebView
 * fallback. An overlay of info bar and button bar is shown on input and hidden again by a
 * Handler-posted runnable after a fixed timeout. A second self-reposting runnable moves the seek
 * bar once per second. Ad preemption pushes the requested video onto an internal deque, plays the
 * ad, and plays the queued video when the ad completes, fails or is skipped.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

import tv.aio.android.client.R;
import tv.aio.android.client.ad.AdSupport;
import tv.aio.android.client.customfonts.view.FontableButton;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.ProprietaryPlayerHandler;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.helper.ChannelHelper;
import tv.aio.android.client.util.TextUtil;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;
import tv.aio.android.client.views.listener.OnVideoPlayerButtonClickListener;
import tv.aio.android.client.views.listener.VideoPlayerKeyListener;
import tv.aio.android.client.views.video.BasePlayerAdapter;
import tv.aio.android.client.views.video.ExoPlayerAdapter;
import tv.aio.android.client.views.video.MisavoPlayerAdapter;
import tv.aio.android.client.views.video.PriroNoPlayerAdapter;
import tv.aio.android.client.views.video.PassThroughAdapter;
import tv.aio.android.client.views.video.SmitPlayerAdapter;
import tv.aio.android.client.views.video.VideoViewPlayerAdapter;
import tv.aio.android.client.views.video.WebViewPlayerAdapter;
import tv.aio.android.client.views.video.YouTubePlayerAdapter;

/**
 * This Fragment must be implemented in the respective layout to play a Video.
 */
public class VideoPlayerFragment extends Fragment
        implements BasePlayerAdapter.OnVideoEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnKeyListener, View.OnTouchListener, View.OnSystemUiVisibilityChangeListener {
    /**
     * Public video-type values as returned by BaseAioVideo.getVideoType(); they are the keys of
     * getVideoTypeToPlayerMap, and VIDEO_TYPE_AD is the type createAdVideo stamps on every ad
     * clip.
     */
    public static final String VIDEO_TYPE_PASS_THROUGH = "passthrough";
    public static final String VIDEO_TYPE_AD = "ad";
    public static final String VIDEO_TYPE_GENERIC = "generic";
    public static final String VIDEO_TYPE_HLS = "hls";
    public static final String VIDEO_TYPE_HLS_NO_PC = "hls_noPC";
    public static final String VIDEO_TYPE_HLS_ANDRO = "hls_andro";
    public static final String VIDEO_TYPE_YOUTUBE = "youtube";
    public static final String VIDEO_TYPE_PRIRONO = "prirono";
    public static final String VIDEO_TYPE_SMIT_PLAYER = "smitplayer";
    private static final String LOG_TAG = VideoPlayerFragment.class.getSimpleName();
    /**
     * Milliseconds, because it reaches Handler.postDelayed through getOverlayTimeout, so the
     * overlay hides 5 seconds after it was last shown or touched.
     */
    private static final int OVERLAY_TIMEOUT = 5000;
    private static final int SEEK_INTERVAL = 20; //seconds to fast forward or rewind
    /**
     * Written to the root view when the overlay hides; onSystemUiVisibilityChange treats any
     * reported value below it as the system UI having come back.
     */
    private static final int HIDDEN_SYSTEM_UI_VISIBILITY = 7;
    /**
     * Intermediate player keys linking video types to adapter classes in getNativePlayerMap;
     * several video types share the generic key.
     */
    private static final String NATIVE_PLAYER_GENERIC = "generic";
    private static final String NATIVE_PLAYER_YOUTUBE = "youtube";
    private static final String NATIVE_PLAYER_PRIRONO = "prirono";
    private static final String NATIVE_PLAYER_SMIT_PLAYER = "smitplayer";
    private static final String NATIVE_PLAYER_PASS_THROUGH = "passthrough";
    private static final String NATIVE_PLAYER_MISAVO = "misavo";
    private static final String NATIVE_PLAYER_EXOPLAYER = "exoplayer";
    /**
     * Read in onInflate from the fragment's layout attributes and used by onCreateView as the
     * layout to inflate.
     */
    private int mLayoutId;
    private Handler mHandler;
    /**
     * Created in onCreate; toggleOverlay(true) and resetOverlayTimeout always remove it before
     * posting it again, so at most one hide is pending.
     */
    private Runnable mHideOverlayRunnable;
    /**
     * These three listeners are the attached activity when it implements the interface and stay
     * null otherwise, which is why each call site checks for null.
     */
    private BasePlayerAdapter.OnVideoEventListener mOnVideoEventListener;
    private OnVideoPlayerButtonClickListener mVideoPlayerButtonClickListener;
    private VideoPlayerKeyListener mVideoPlayerKeyListener;
    /**
     * Null before the first video, after close and after showMessage; every public player method
     * checks it before delegating.
     */
    private BasePlayerAdapter mPlayerAdapter;
    /**
     * False by default, so toggleOverlay and toggleHUD do nothing until allowOverlay(true) is
     * called.
     */
    private boolean mOverlayEnabled;
    /**
     * Tracks whether the overlay is currently shown; handleInput uses it to choose between showing
     * the overlay and only restarting its timer.
     */
    private boolean mOverlaid;
    private boolean mFadeIn;
    private ViewGroup mButtonBar;
    /**
     * The view that had focus when the overlay last hid; toggleOverlay(true) gives focus back to
     * it, and setFullScreen(false) clears it so the fullscreen button gets focus instead.
     */
    private View mOverlayCurrentFocus;
    private View mInfoBar;
    private View mFullScreenButton;
    private RelativeLayout mBufferingIndicator;
    private View mShowDescriptionView;
    private String mTitle;
    private String mEpisode;
    private String mDescription;
    private String mChannelNumber;
    private String mRating;
    private String mScheduledTime;
    private BaseAioVideo mVideo;
    /**
     * Both values are in seconds as formatTimeString reads them; they are the positions shown in
     * the elapsed and total labels.
     */
    private int mTimeCurrent, mTimeTotal;
    private SeekBar mSeekBar;
    /**
     * Last position written to the seek bar, so the update runnable only refreshes labels and
     * progress when the adapter's time has moved.
     */
    private int mLastCurrentTime;
    private Runnable mUpdateCurrentTimeRunnable;
    /**
     * Both maps are built on first use by their getters; never read these fields directly.
     */
    private HashMap<String, Class<? extends BasePlayerAdapter>> mPlayerMap;
    private HashMap<String, String> mVideoTypeToPlayerMap;
    private View mSkipNext;
    private View mSkipBack;
    /**
     * When false, changePlayerControlButtonVisibility leaves the skip buttons alone, so showing
     * the controls does not bring them back.
     */
    private boolean mSkipButtonsVisible = true;
    private int mLastSystemUiVisibility;
    /**
     * Videos to play before the activity is told that playback ended; playNext pushes to the front
     * and internallyQueuedToBePlayed polls the front, so the most recently pushed video plays
     * first.
     */
    private LinkedBlockingDeque<BaseAioVideo> mInternalVideoQueue = new LinkedBlockingDeque<BaseAioVideo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is bound to the thread running onCreate, the main thread, so the overlay and
        // seek bar runnables run on the UI thread; every timer method calls getHandler() directly
        // and needs this to exist first.
        setHandler(new Handler());
        setHideOverlayRunnable(new Runnable() {
            @Override
            public void run() {
                hideOverlay();
            }
        });
        setLastCurrentTime(0);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Index 0 is the styleable's first attribute; when the layout does not set it, the default
        // player layout is used.
        TypedArray fragmentLayoutSettings = activity.obtainStyledAttributes(attrs, R.styleable.tv_aio_android_client_views_fragments_VideoPlayerFragment);
        this.mLayoutId = fragmentLayoutSettings.getResourceId(0, R.layout.fragment_video_player);

        // TypedArray instances are pooled, so it must be recycled once the value is read.
        fragmentLayoutSettings.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(mLayoutId, container, false);

        // Any touch on the root view shows the overlay or extends its timer; the system UI
        // listener brings the overlay back when the system bars reappear.
        view.setOnTouchListener(this);
        view.setOnSystemUiVisibilityChangeListener(this);

        // A custom layout may leave out any of these views, in which case the lookups return null;
        // setViewListeners skips null views.
        mInfoBar = view.findViewById(R.id.videoplayer_info_bar);
        mShowDescriptionView = view.findViewById(R.id.videoplayer_showDescription);
        mButtonBar = (ViewGroup) view.findViewById(R.id.videoplayer_button_bar);
        mFullScreenButton = view.findViewById(R.id.btn_fullscreen);
        View btnPlayPause = view.findViewById(R.id.btn_playpause);
        mSkipNext = view.findViewById(R.id.btn_skipnext);
        mSkipBack = view.findViewById(R.id.btn_skipback);
        View btnSeekNext = view.findViewById(R.id.btn_seeknext);
        View btnSeekBack = view.findViewById(R.id.btn_seekback);
        // Each button gets this fragment as both key and click listener, so key-ups on a button
        // reach onKey and clicks are dispatched by id in onClick.
        setViewListeners(mFullScreenButton);
        setViewListeners(btnPlayPause);
        setViewListeners(mSkipNext);
        setViewListeners(mSkipBack);
        setViewListeners(btnSeekNext);
        setViewListeners(btnSeekBack);
        // setSeekBar ignores a null bar and otherwise registers this fragment as its change
        // listener.
        setSeekBar((SeekBar) view.findViewById(R.id.videoplayer_progress));
        mBufferingIndicator = (RelativeLayout) view.findViewById(R.id.videoplayer_loading_indicator);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each listener is wired only when the activity implements its interface; a fragment in an
        // activity that implements none still plays but reports nothing.
        if (activity instanceof BasePlayerAdapter.OnVideoEventListener) {
            this.mOnVideoEventListener = (BasePlayerAdapter.OnVideoEventListener) activity;
        }
        if (activity instanceof OnVideoPlayerButtonClickListener) {
            this.mVideoPlayerButtonClickListener = (OnVideoPlayerButtonClickListener) activity;
        }
        if (activity instanceof VideoPlayerKeyListener) {
            this.mVideoPlayerKeyListener = (VideoPlayerKeyListener) activity;
        }
    }

    /* Listeners */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so it does not pass on to views below the root.
        handleInput();
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-ups are handled, so each press is counted once; key-downs fall through to the
        // final return false.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            // Any custom handlers should get a chance to consume input first.
            if (mVideoPlayerKeyListener != null && mVideoPlayerKeyListener.onVideoPlayerKey(keyCode, event)) {
                return true;
            }

            switch (keyCode) {
                // The fast-forward media key cycles the HUD instead of seeking.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    toggleHUD();
                    return true;
                default:
                    Log.i(LOG_TAG, "keyCode: " + keyCode);
                    // Any other key shows the overlay or restarts its timer, then the method
                    // returns false so normal focus navigation and clicks still happen.
                    handleInput();
                    break;
            }
        }

        return false;
    }

    @Override
    public void onSystemUiVisibilityChange(int flags) {
        // if the system UI became visible, reset its flags and show the overlay
        if (mLastSystemUiVisibility != flags && flags < HIDDEN_SYSTEM_UI_VISIBILITY && getView() != null) {
            // The subtraction yields zero, which is applied to the view and stored as the last
            // seen value.
            int newVisibility = HIDDEN_SYSTEM_UI_VISIBILITY - HIDDEN_SYSTEM_UI_VISIBILITY;
            getView().setSystemUiVisibility(newVisibility);
            flags = newVisibility; // keep flags consistent
            toggleOverlay(true);
        }

        // Recording the value lets the next callback with the same flags be ignored.
        mLastSystemUiVisibility = flags;
    }

    /* BasePlayerAdapter.OnVideoEventListener Implementation */

    @Override
    public void onVideoStart() {
        // Playback starting ends buffering and switches the button to its pause icon before the
        // activity is told.
        hideBufferingIndicator();
        togglePlayPauseButton(false);

        if (mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        // A paused player shows the play icon, so the button always offers the opposite action.
        togglePlayPauseButton(true);

        if (mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoPause();
        }
    }

    @Override
    public void onVideoBuffer() {
        showBufferingIndicator();

        if (mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoBuffer();
        }
    }

    @Override
    public void onVideoComplete() {
        // ignore the callback once detached; play an internally queued video first
        if (getActivity() != null && !internallyQueuedToBePlayed() && mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        // Errors follow the same rule as completion, so an ad that fails to play still leads to
        // the queued video.
        if (getActivity() != null && !internallyQueuedToBePlayed() && mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoError();
        }
    }

    @Override
    public void onVideoTimeUpdate() {
        // Also called by the seek bar runnable whenever the position changes, which keeps the
        // elapsed label in step with the bar.
        if (this.getPlayerAdapter() != null) {
            setTimeCurrent(this.getPlayerAdapter().getCurrentTime());
            ViewHelper.setTextViewText(R.id.videoplayer_timeElapsed, formatTimeString(getTimeCurrent()), getView());
        }

        if (mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoTimeUpdate();
        }
    }

    @Override
    public void onVideoDurationChange() {
        // The seek bar's maximum takes the adapter's duration, the same unit the update runnable
        // writes as progress, so progress and maximum stay comparable.
        if (getPlayerAdapter() != null && getSeekBar() != null) {
            setTimeTotal(this.getPlayerAdapter().getDuration());
            ViewHelper.setTextViewText(R.id.videoplayer_timeTotal, formatTimeString(getTimeTotal()), getView());

            //set the total time for the progress bar.
            getSeekBar().setMax(getPlayerAdapter().getDuration());
        }

        if (mOnVideoEventListener != null) {
            mOnVideoEventListener.onVideoDurationChange();
        }
    }

    /* Helpers */

    /**
     * Simply sets a view listener.
     *
     * @param v View
     */
    protected void setViewListeners(View v) {
        // Null views from an incomplete layout are skipped.
        if (v != null) {
            v.setOnKeyListener(this);
            v.setOnClickListener(this);
        }
    }

    /**
     * Use this method to close and remove any media.
     */
    public void close() {
        // The container is emptied even when no adapter exists, so any message view is removed as
        // well.
        if (getView() != null) {
            ViewGroup videoContainer = (ViewGroup) getView().findViewById(R.id.container_video);
            if (videoContainer != null) {
                videoContainer.removeAllViews();
            }
        }

        if (this.getPlayerAdapter() != null) {
            // Removing the update runnable ends the once-per-second loop; removing the hide
            // runnable stops a pending overlay hide from running after the player is gone.
            this.getHandler().removeCallbacks(getUpdateCurrentTimeRunnable());
            this.getHandler().removeCallbacks(this.getHideOverlayRunnable());

            if (this.getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
                this.getPlayerAdapter().pause();
            }

            // The adapter is paused first only when playing, then torn down, and the seek bar
            // returns to zero before the adapter reference is dropped.
            this.getPlayerAdapter().tearDown();
            if (getSeekBar() != null) {
                getSeekBar().setProgress(0);
            }
            this.setPlayerAdapter(null);
        }
    }

    /**
     * Resets all additional video data.
     */
    protected void resetVideoData() {
        // Strings become empty and times zero, so labels show blanks and 00:00:00 rather than
        // values from the previous video.
        this.setDescription("");
        this.setEpisode("");
        this.setTitle("");
        this.setRating("");
        this.setTimeTotal(0);
        this.setTimeCurrent(0);
        this.setChannelNumber("");
        this.setScheduledTime("");
    }

    /**
     * Set infos from the current BaseAioVideo (Video, VideoScheduleItem).
     * Duration, Title and other stuff.
     *
     * @param v BaseAioVideo
     */
    protected void setVideoInfo(BaseAioVideo v) {
        //always first cleanup old data
        this.resetVideoData();

        // Only Video instances supply title, episode, rating and description; any other type, or
        // null as passed by showMessage, leaves these labels empty.
        if (v instanceof Video) {
            Video video = (Video) v;
            this.setTitle(video.getTitle());
            this.setEpisode(video.getEpisodeName());
            // Rating is optional; without one the rating label stays empty.
            if (video.getRating() != null) {
                this.setRating(video.getRating().getText());
            }
            this.setDescription(video.getDescription());
        }

        ViewHelper.setTextViewText(R.id.videoplayer_showName, this.getTitle(), getView());
        ViewHelper.setTextViewText(R.id.videoplayer_episodeName, this.getEpisode(), getView());
        ViewHelper.setTextViewText(R.id.videoplayer_showDescription, this.getDescription(), getView());
        ViewHelper.setTextViewText(R.id.videoplayer_showRating, this.getRating(), getView());

        // Schedule items show channel and scheduled time; every other video shows elapsed and
        // total time, both 00:00:00 right after the reset above.
        if (v instanceof VideoScheduleItem) {
            VideoScheduleItem videoScheduleItem = (VideoScheduleItem) v;
            this.setChannelNumber(videoScheduleItem.getChannelNumber());
            this.setScheduledTime(TextUtil.formatScheduledTime(videoScheduleItem, getActivity()));

            // apply additional schedule infos
            ViewHelper.setTextViewText(R.id.videoplayer_channelNumb, this.getChannelNumber(), this.getView());
            ViewHelper.setTextViewText(R.id.videoplayer_showScheduledTime, getScheduledTime(), this.getView());
        } else {
            ViewHelper.setTextViewText(R.id.videoplayer_timeElapsed, formatTimeString(this.getTimeCurrent()), this.getView());
            ViewHelper.setTextViewText(R.id.videoplayer_timeTotal, formatTimeString(getTimeTotal()), this.getView());
        }
    }

    /**
     * Sets all relevant channel information.
     *
     * @param channel Channel
     */
    public void setChannel(Channel channel) {

        // Does nothing before the view exists; the image URL is built from the channel and
        // Universal Image Loader fills the ImageView asynchronously.
        if (getView() != null) {
            ImageView channelImage = (ImageView) getView().findViewById(R.id.videoplayer_channelImage);
            ImageLoaderHelper imageHelper = ImageLoaderHelper.getInstance();
            ImageLoader imageLoader = imageHelper.getImageLoaderInstance(getActivity());
            String channelImageUrl = new ChannelHelper().buildChannelImageUrl(channel);
            imageLoader.displayImage(channelImageUrl, channelImage, imageHelper.configChannelThumbnails());
        }
    }

    /**
     * Hides the current Overlay.
     */
    protected void hideOverlay() {
        // Run by the hide runnable when the overlay timeout expires; the system UI is hidden
        // before the overlay itself.
        if (getView() != null) {
            getView().setSystemUiVisibility(HIDDEN_SYSTEM_UI_VISIBILITY); // hideSystemUI
            this.toggleOverlay(false);
        }
    }

    public void show() {
        // Both methods need the fragment to be attached, since they use its FragmentManager; the
        // commit runs asynchronously.
        FragmentTransaction trans = this.getFragmentManager().beginTransaction();
        trans.show(this);
        trans.commit();
    }

    public void hide() {
        FragmentTransaction trans = this.getFragmentManager().beginTransaction();
        trans.hide(this);
        trans.commit();
    }


    /*
     * Player Methods
     */

    /**
     * Determines if the player can control device volume internally
     */
    public boolean canControlAudioVolume() {
        // False with no adapter, otherwise the adapter decides.
        return getPlayerAdapter() != null && getPlayerAdapter().canControlAudioVolume();
    }

    /**
     * Sets the adapter, if necessary and inserts the View into the content container.
     *
     * @param video BaseAioVideo Object
     */
    protected void setupAdapterAndInsertView(BaseAioVideo video) {
        // Needs an adapter to be set first; registering this fragment before setup means events
        // raised during setup already reach it.
        if (this.getPlayerAdapter() != null && getActivity() != null) {
            this.getPlayerAdapter().setOnVideoEventListener(this);

            // Keep track of the current focus and request it back after the player view has been inserted.
            View currentFocus = getActivity().getCurrentFocus();
            View playerView = this.getPlayerAdapter().setup(video);
            this.insertPlayerView(playerView);
            if (currentFocus != null) {
                currentFocus.requestFocus();
            }
        }
    }

    private void insertPlayerView(View playerView) {
        if (getView() != null) {
            // player View should match Parent
            RelativeLayout.LayoutParams parentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            parentLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            playerView.setLayoutParams(parentLayout);
            playerView.setFocusable(true);
            // The player view gets the same touch and key listeners as the root, so input on the
            // video itself shows the overlay.
            playerView.setOnTouchListener(this);
            playerView.setOnKeyListener(this);

            ViewGroup videoContainer = (ViewGroup) this.getView().findViewById(R.id.container_video);
            // Clearing the container first keeps exactly one player or message view in it, plus
            // the optional fade view.
            videoContainer.removeAllViews();
            videoContainer.addView(playerView);

            // The fade view is added after the player view, so it draws on top and covers the
            // player until it fades out.
            if (getFadeIn()) {
                View fadeinView = createFadeInView();
                if (fadeinView != null) {
                    videoContainer.addView(fadeinView);
                }
            }
        }
    }

    /**
     * Builds a full-size black view whose alpha animation goes from 1 to 0 after the configured
     * offset, revealing the player underneath.
     */
    private View createFadeInView() {
        final View fadeOverlay = new View(getActivity());

        //animation parameters
        int animationSpeed = getActivity().getResources().getInteger(R.integer.video_player_animation_speed);
        int animationOffset = getActivity().getResources().getInteger(R.integer.video_player_animation_offset);

        //define a black background
        FrameLayout.LayoutParams fadeInLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fadeOverlay.setLayoutParams(fadeInLayoutParams);
        fadeOverlay.setBackgroundColor(Color.BLACK);

        //create the fade out animation
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(animationSpeed);
        fadeOut.setStartOffset(animationOffset);

        //hack to force view into alpha-0-state in order to have the player view shining through
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An Animation does not change the view's own alpha, so without this the black
                // view would become opaque again once the fade ends.
                fadeOverlay.setAlpha(0f);
            }

        });

        // setAnimation rather than startAnimation: the animation starts when the view is first
        // drawn after being added to the container.
        fadeOverlay.setAnimation(fadeOut);
        return fadeOverlay;
    }


    /**
     * Resets the timer for the overlay.
     */
    protected void resetOverlayTimeout() {
        // actualize timeout
        this.getHandler().removeCallbacks(mHideOverlayRunnable);
        this.getHandler().postDelayed(mHideOverlayRunnable, getOverlayTimeout());
    }

    /**
     * Replaces the player with a centred text view: the adapter is torn down and dropped, labels
     * are cleared, and the overlay is shown before the text is inserted.
     */
    public void showMessage(String message) {
        if (mPlayerAdapter != null) {
            mPlayerAdapter.tearDown();
            mPlayerAdapter = null;
        }

        TextView errorView = new TextView(getActivity());
        errorView.setText(message);
        errorView.setGravity(Gravity.CENTER);

        setVideoInfo(null);
        // With no adapter left, toggleOverlay hides the control buttons, leaving only the
        // fullscreen button and the info bar.
        toggleOverlay(true);
        insertPlayerView(errorView);
    }

    /**
     * Maps video types to player keys; for example "hls" maps to "generic" and so
     * VideoViewPlayerAdapter on API 17, but to "exoplayer" and ExoPlayerAdapter on API 18 and up,
     * while the other HLS variants always stay generic.
     */
    private HashMap<String, String> getVideoTypeToPlayerMap() {
        if (mVideoTypeToPlayerMap == null) {
            mVideoTypeToPlayerMap = new HashMap<String, String>();
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_GENERIC, NATIVE_PLAYER_GENERIC);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_HLS, NATIVE_PLAYER_GENERIC);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_HLS_ANDRO, NATIVE_PLAYER_GENERIC);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_HLS_NO_PC, NATIVE_PLAYER_GENERIC);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_YOUTUBE, NATIVE_PLAYER_YOUTUBE);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_PRIRONO, NATIVE_PLAYER_PRIRONO);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_SMIT_PLAYER, NATIVE_PLAYER_SMIT_PLAYER);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_PASS_THROUGH, NATIVE_PLAYER_PASS_THROUGH);
            mVideoTypeToPlayerMap.put(VIDEO_TYPE_AD, NATIVE_PLAYER_MISAVO);

            // The put replaces the earlier generic entry for HLS, so it must come after the
            // defaults.
            if (canUseExoPlayer()) {
                mVideoTypeToPlayerMap.put(VIDEO_TYPE_HLS, NATIVE_PLAYER_EXOPLAYER);
            }
        }
        return mVideoTypeToPlayerMap;
    }

    private boolean canUseExoPlayer() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Every adapter class listed here needs a public constructor taking a Context, because
     * setupAndPlayVideo creates it through getConstructor(Context.class).
     */
    private HashMap<String, Class<? extends BasePlayerAdapter>> getNativePlayerMap() {
        if (mPlayerMap == null) {
            mPlayerMap = new HashMap<String, Class<? extends BasePlayerAdapter>>();
            mPlayerMap.put(NATIVE_PLAYER_GENERIC, VideoViewPlayerAdapter.class);
            mPlayerMap.put(NATIVE_PLAYER_YOUTUBE, YouTubePlayerAdapter.class);
            mPlayerMap.put(NATIVE_PLAYER_PRIRONO, PriroNoPlayerAdapter.class);
            mPlayerMap.put(NATIVE_PLAYER_SMIT_PLAYER, SmitPlayerAdapter.class);
            mPlayerMap.put(NATIVE_PLAYER_PASS_THROUGH, PassThroughAdapter.class);
            mPlayerMap.put(NATIVE_PLAYER_EXOPLAYER, ExoPlayerAdapter.class);
            mPlayerMap.put(NATIVE_PLAYER_MISAVO, MisavoPlayerAdapter.class);
        }
        return mPlayerMap;
    }

    /**
     * Checks the Internal Queue and if it has an element, calls setupAndPlayVideo for it.
     *
     * @return true is queue is not empty. (and has a video to play)
     */
    private boolean internallyQueuedToBePlayed() {
        // Starting the polled video is a side effect of this check; callers treat true as
        // "playback continues here" and false as "tell the activity".
        boolean moreInInternalQueue = !mInternalVideoQueue.isEmpty();
        if (moreInInternalQueue) {
            BaseAioVideo video = mInternalVideoQueue.poll();
            // A queued video has had its ad check already: it plays without another one.
            setupAndPlayVideo(video);
        }
        return moreInInternalQueue;
    }

    /**
     * Before the video gets played, checks first, if it should be preempted with an advertisement video.
     *
     * @param video AioVideo object
     */
    public void playVideo(BaseAioVideo video) {
        // When an ad is due, possiblyPreemptWithAd has already queued this video and started the
        // ad, so nothing more is done here.
        boolean shouldPlayAd = this.possiblyPreemptWithAd(video);
        if (!shouldPlayAd) {
            setupAndPlayVideo(video);
        }
    }

    /**
     * @param video AioVideo object
     */
    private void setupAndPlayVideo(BaseAioVideo video) {

        // Any buffering indicator left by the previous video is cleared, and a seek bar disabled
        // elsewhere is turned back on.
        hideBufferingIndicator();

        // re-enable the seekbar if it was disabled
        if (getSeekBar() != null && !getSeekBar().isEnabled()) {
            getSeekBar().setEnabled(true);
        }

        // Video info and overlay are updated before the type check, so a video with a null type
        // still refreshes the labels but leaves the current player untouched.
        setVideo(video);
        this.setVideoInfo(video);
        this.toggleOverlay(true);

        String videoType = video.getVideoType();
        Log.i(LOG_TAG, "Play Video: " + video.getId() + " with VideoType: " + videoType);
        if (videoType == null) {
            Log.e(LOG_TAG, "Could not load Video (Video Type was null)");
            return;
        }

        BasePlayerAdapter adapter = null;

        //first try to retrieve any client-specific player implementation
        BasePlayerAdapter proprietaryPlayer = HandlerRegister.getInstance()
                .getHandler(ProprietaryPlayerHandler.class).getAdapterForPlayerType(videoType, this.getActivity());

        if (proprietaryPlayer != null) {
            adapter = proprietaryPlayer;
        } else if (getVideoTypeToPlayerMap().containsKey(videoType) &&
                getNativePlayerMap().containsKey(getVideoTypeToPlayerMap().get(videoType))) {
            //native player, created by reflection
            Class<? extends BasePlayerAdapter> playerAdapterClass =
                    getNativePlayerMap().get(getVideoTypeToPlayerMap().get(videoType));
            Exception error = null;
            try {
                // The adapter is created with the activity as its Context.
                Constructor<?> playerAdapterConstructor = playerAdapterClass.getConstructor(Context.class);
                adapter = (BasePlayerAdapter) playerAdapterConstructor.newInstance(this.getActivity());
            } catch (NoSuchMethodException e) {
                error = e;
            } catch (InvocationTargetException e) {
                error = e;
            } catch (InstantiationException e) {
                error = e;
            } catch (IllegalAccessException e) {
                error = e;
            } catch (Exception e) {
                error = e;
            }

            // On failure the method returns after logging: the current adapter is neither torn
            // down nor replaced, and the seek bar updater is not restarted.
            if (error != null) {
                Log.e(LOG_TAG, "Player Adapter initializing failed: " + playerAdapterClass.getSimpleName() + " Message: " + error.getMessage());
                return;
            }
        } else {
            //fallback solution
            adapter = new WebViewPlayerAdapter(this.getActivity());
        }

        BasePlayerAdapter current = this.getPlayerAdapter();
        // Check if the Player changed, then switch otherwise not.
        if (current == null ||
                current.getClass() != adapter.getClass() ||
                !current.switchVideo(video)) {

            // clean up if running before
            if (current != null) {
                current.tearDown();
            }

            this.setPlayerAdapter(adapter);
            this.setupAdapterAndInsertView(video);
        }
        // general abilities
        this.onPlayVideoComplete();
    }

    /**
     * Create a AIO Video Clip for an Advertisement.
     *
     * @return BaseAioVideo
     */
    public static BaseAioVideo createAdVideo() {
        // This builds a new clip on each call. Its "ad" type resolves to MisavoPlayerAdapter
        // unless a proprietary player claims it.
        VideoClip video = new VideoClip();
        video.setVideoType(VIDEO_TYPE_AD);
        video.setTitle("Paid Advertisement");
        video.setDescription("");

        return video;
    }

    /**
     * Determines whether an advertisement should be shown.
     * If so, the user requested content will be added to the internalVideoQueue and the Ad will be played instead.
     *
     * @param userRequestedVideo the video, requested by the user.
     * @return true if an ad has been played.
     */
    private boolean possiblyPreemptWithAd(BaseAioVideo userRequestedVideo) {
        // AdSupport decides; when it says yes, the requested video goes to the front of the queue
        // and the ad plays through setupAndPlayVideo, which skips the ad check so an ad never
        // preempts itself.
        AdSupport adSupport = AdSupport.getInstance();
        if (!adSupport.shouldPlayAd(userRequestedVideo)) {
            return false;
        }
        playNext(userRequestedVideo);

        BaseAioVideo ad = createAdVideo();
        this.setupAndPlayVideo(ad);
        return true;
    }

    public void playNext(BaseAioVideo video) {
        // Pushes to the front: with queue [A], playNext(B) gives [B, A], so B plays first when the
        // current video ends.
        mInternalVideoQueue.addFirst(video);
    }

    /**
     * Calls the play method on the adapter.
     */
    public void play() {
        // Both play and pause do nothing without an adapter.
        if (this.getPlayerAdapter() != null) {
            this.getPlayerAdapter().play();
        }
    }

    /**
     * Calls the pause method on the adapter.
     */
    public void pause() {
        if (this.getPlayerAdapter() != null) {
            this.getPlayerAdapter().pause();
        }
    }

    /**
     * Fast forward for {@link VideoPlayerFragment#SEEK_INTERVAL} seconds.
     */
    public void fastForward() {
        if (this.getPlayerAdapter() != null) {
            // Seeks relative to the adapter's current time; at 100 seconds this requests 120.
            this.getPlayerAdapter().seekByTime(this.getPlayerAdapter().getCurrentTime() + SEEK_INTERVAL);
        }
    }

    /**
     * Rewinds for {@link VideoPlayerFragment#SEEK_INTERVAL} seconds.
     */
    public void rewind() {
        if (this.getPlayerAdapter() != null) {
            // At 10 seconds this requests -10; the value goes to the adapter as is.
            this.getPlayerAdapter().seekByTime(this.getPlayerAdapter().getCurrentTime() - SEEK_INTERVAL);
        }
    }

    /**
     * Calls the status method on the adapter.
     */
    public BasePlayerAdapter.PlayerStates getStatus() {
        // Reports STOPPED whenever no adapter exists.
        BasePlayerAdapter.PlayerStates result = BasePlayerAdapter.PlayerStates.STOPPED;
        if (this.getPlayerAdapter() != null) {
            result = this.getPlayerAdapter().status();
        }
        return result;
    }

    /* Internal Logic Methods */

    /**
     * Setup method, which gets invoked on playVideo.
     * Can be overridden to define additional logic.
     */
    protected void onPlayVideoComplete() {
        // Subclasses that override this must call super, or the seek bar stops updating for new
        // videos.
        this.resetCurrentTimeUpdater();
    }

    /**
     * Toggles the Heads UP Display (aka the info_bar).
     */
    private void toggleHUD() {
        Log.i(LOG_TAG, "toggleHUD");

        final View view = this.getView();

        // Three states cycle: hidden becomes overlay without description, that becomes overlay
        // with description, and the next press hides everything; nothing happens unless the
        // overlay is enabled and both views exist.
        if (view != null && this.isOverlayEnabled() && mInfoBar != null && mShowDescriptionView != null) {
            //isOverlaid means if there is something visible or not.
            if (this.isOverlaid()) {
                if (mShowDescriptionView.isShown()) { // That means toggle in overview mode
                    toggleOverlay(false);
                } else { // That means toggle in seek bar mode of the custom video player
                    mShowDescriptionView.setVisibility(View.VISIBLE);
                }
            } else { // That means toggle in fully hidden mode
                toggleOverlay(true);
            }
        }
    }

    /**
     * Toggle Overlay allowance.
     *
     * @param isAllowed boolean
     */
    public void allowOverlay(boolean isAllowed) {
        this.setOverlayEnabled(isAllowed);
    }

    /**
     * Fullscreen or Parent.
     *
     * @param isFullScreen boolean
     * @return boolean value if Fullscreen is allowed.
     */
    public boolean setFullScreen(boolean isFullScreen) {
        // if we are leaving full screen, we don't need the old overlay focus.
        if (!isFullScreen) {
            // Returns false when no adapter exists; otherwise the adapter both applies and reports
            // the change.
            mOverlayCurrentFocus = null;
        }
        return this.getPlayerAdapter() != null && this.getPlayerAdapter().setFullScreen(isFullScreen);
    }

    /**
     * Shows/Hides the overlay.
     *
     * @param show boolean
     */
    public void toggleOverlay(boolean show) {

        ViewGroup view = (ViewGroup) this.getView();

        // Does nothing before the view exists or while the overlay is disabled.
        if (view != null && this.isOverlayEnabled()) {
            if (show) {
                if (mInfoBar != null) {
                    mInfoBar.setVisibility(View.VISIBLE);
                }
                if (mButtonBar != null) {
                    mButtonBar.setVisibility(View.VISIBLE);

                    // Control buttons appear only when the adapter asks for controls; without an
                    // adapter they stay hidden and only the fullscreen button remains.
                    if (getPlayerAdapter() != null && getPlayerAdapter().showControls()) {
                        showPlayerControlButtons();
                    } else {
                        hidePlayerControlButtons();
                    }
                }
                // On wake up, button 'fullscreen' get focus or retrieve previous focus
                if (mOverlayCurrentFocus == null) {
                    if (mFullScreenButton != null) {
                        mFullScreenButton.requestFocus();
                    }
                } else {
                    mOverlayCurrentFocus.requestFocus();
                }

                // Each show restarts the hide timer, so the overlay stays up for the full timeout
                // after the last show.
                this.getHandler().removeCallbacks(mHideOverlayRunnable);
                this.getHandler().postDelayed(mHideOverlayRunnable, getOverlayTimeout());

                this.setOverlaid(true);

            } else {
                // Store current focus for next wake up
                mOverlayCurrentFocus = getActivity().getCurrentFocus();

                if (mInfoBar != null) {
                    mInfoBar.setVisibility(View.GONE);
                }

                if (mButtonBar != null) {
                    mButtonBar.setVisibility(View.GONE);
                }


                if (mShowDescriptionView != null) {
                    mShowDescriptionView.setVisibility(View.GONE);
                }

                // The pending hide is cancelled because the overlay is already hidden; focus moves
                // to the player view so key events keep arriving.
                this.getHandler().removeCallbacks(mHideOverlayRunnable);
                this.setOverlaid(false);
                focusOnVideoView();
            }
        }
    }

    private void showPlayerControlButtons() {
        changePlayerControlButtonVisibility(true);
    }

    private void hidePlayerControlButtons() {
        changePlayerControlButtonVisibility(false);
    }

    /**
     * INVISIBLE rather than GONE keeps each button's place in the layout; the fullscreen button
     * and hidden skip buttons are left as they are.
     */
    private void changePlayerControlButtonVisibility(boolean show) {
        if (mButtonBar != null) {

            int defaultVisibilityState = (show ? View.VISIBLE : View.INVISIBLE);

            for (int index = 0; index < mButtonBar.getChildCount(); index++) {

                View view = mButtonBar.getChildAt(index);

                if (!isFullScreenButton(view) && !isInvisibleSkipButton(view)) {
                    ViewHelper.changeVisibility(view, defaultVisibilityState);
                }
            }

            // The visible button set may have changed, so left/right focus links are rebuilt.
            setControlSpatNavRules();
        }
    }

    private boolean isFullScreenButton(View candidate) {
        // Matches by view id, so any child with the fullscreen button's id counts.
        return (mFullScreenButton != null && candidate != null && candidate.getId() == mFullScreenButton.getId());
    }

    /**
     * True only while skip buttons are switched off and the candidate has the id of either skip
     * button.
     */
    private boolean isInvisibleSkipButton(View candidate) {
        return (!mSkipButtonsVisible && candidate != null &&
                ((mSkipBack != null && candidate.getId() == mSkipBack.getId()) || (mSkipNext != null && candidate.getId() == mSkipNext.getId())));
    }

    /**
     * Focuses the first view of the video container,
     * so it receives key events without additional touches.
     */
    protected void focusOnVideoView() {
        // The player view is the container's first child, since the fade view is added after it.
        if (getView() != null) {
            ViewGroup container = (ViewGroup) getView().findViewById(R.id.container_video);
            if (container != null && container.getChildCount() != 0) {
                View video = container.getChildAt(0);
                if (video != null) {
                    video.requestFocus();
                }
            }
        }
    }

    /**
     * Shows the overlay or refreshes the hide overlay countdown.
     */
    protected void handleInput() {
        // The first input only shows the overlay; later input while it is shown just restarts the
        // countdown.
        if (!this.isOverlaid()) {
            this.toggleOverlay(true);
        } else {
            this.resetOverlayTimeout();
        }
    }

    /**
     * Default OnClickListener for the Videoplayers Buttons.
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Any button click keeps the overlay up for another full timeout.
        this.resetOverlayTimeout();

        switch (v.getId()) {
            case R.id.btn_fullscreen: {
                if (mVideoPlayerButtonClickListener != null) {
                    mVideoPlayerButtonClickListener.onFullScreenButtonClick();
                }
                break;
            }
            case R.id.btn_skipnext: {
                // an internally queued video is played first
                if (!internallyQueuedToBePlayed() && mVideoPlayerButtonClickListener != null) {
                    mVideoPlayerButtonClickListener.onNextItemButtonClick();
                }
                break;
            }
            case R.id.btn_skipback: {
                if (mVideoPlayerButtonClickListener != null) {
                    mVideoPlayerButtonClickListener.onPreviousItemButtonClick();
                }
                break;
            }
            case R.id.btn_seekback: {
                this.rewind();
                break;
            }
            case R.id.btn_playpause: {
                if (this.getPlayerAdapter() != null) {
                    // Pauses when playing and plays in every other state, including stopped.
                    if (getPlayerAdapter().status() == BasePlayerAdapter.PlayerStates.PLAYING) {
                        getPlayerAdapter().pause();
                    } else {
                        getPlayerAdapter().play();
                    }
                }
                break;
            }
            case R.id.btn_seeknext: {
                this.fastForward();
                break;
            }
            default: {
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
            }

        }
    }

    /* SeekBar.OnSeekBarChangeListener Implementation */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set by the update runnable arrives with fromUser false
        // and does not move the player.
        seekBar.setProgress(progress);
        if (fromUser && getPlayerAdapter() != null) {
            getPlayerAdapter().seekByTime(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // will be ignored atm
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // will be ignored atm
    }

    /* Timer Methods */

    /**
     * Periodically updates the SeekBar.
     */
    private void resetCurrentTimeUpdater() {
        // Each call resets the bar to zero, cancels the old runnable and installs a new one, so
        // only one update loop runs at a time.
        if (getSeekBar() != null) {
            getSeekBar().setProgress(0);
            setLastCurrentTime(0);
            this.getHandler().removeCallbacks(getUpdateCurrentTimeRunnable());

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The loop keeps going only while an adapter exists and shows controls; once
                    // either fails it stops reposting and stays stopped until the next call.
                    if (getPlayerAdapter() != null && getPlayerAdapter().showControls()) {
                        int currentTime = getPlayerAdapter().getCurrentTime();
                        // Labels and progress change only when the position has moved, which
                        // avoids redundant updates while paused.
                        if (currentTime != getLastCurrentTime()) {
                            onVideoTimeUpdate();
                            getSeekBar().setProgress(currentTime);
                            setLastCurrentTime(currentTime);
                        }
                        if (getSeekBar().getProgress() <= getSeekBar().getMax()) {
                            // Posting at uptime plus 1000 ms schedules the next tick one second
                            // later, on the same clock Handler uses.
                            long nextUpdateTime = SystemClock.uptimeMillis() + 1000;
                            getHandler().postAtTime(getUpdateCurrentTimeRunnable(), nextUpdateTime);
                        }
                    }
                }
            };
            setUpdateCurrentTimeRunnable(runnable);
            // The first tick runs immediately rather than after a one-second delay.
            getUpdateCurrentTimeRunnable().run();
        }
    }

    private void showBufferingIndicator() {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideBufferingIndicator() {
        if (mBufferingIndicator != null) {
            // INVISIBLE keeps the indicator's space in the layout.
            mBufferingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Formats the Time Strings to HH:MM:SS
     *
     * @param seconds time in seconds
     * @return a well-formatted string representation of the given time.
     */
    private String formatTimeString(int seconds) {
        // Zero or negative input yields 00:00:00; for 3725 seconds h = 1, m = 2, s = 5, giving
        // 01:02:05.
        String h = "00";
        String m = "00";
        String s = "00";
        String timeString = h + ":" + m + ":" + s;

        if (seconds > 0) {
            h = String.valueOf(seconds / 3600);
            m = String.valueOf((seconds % 3600) / 60);
            s = String.valueOf((seconds % 3600) % 60);

            StringBuilder sBuilder = new StringBuilder();
            //h
            if (h.length() < 2) {
                h = "0" + h;
            }

            //m
            if (m.length() < 2) {
                m = "0" + m;
            }

            //s
            if (s.length() < 2) {
                s = "0" + s;
            }

            sBuilder.append(h);
            sBuilder.append(":");
            sBuilder.append(m);
            sBuilder.append(":");
            sBuilder.append(s);

            timeString = sBuilder.toString();
        }

        return timeString;
    }

    /**
     * Toggles the PlayPause Button icon between play and pause.
     *
     * @param isPaused boolean
     */
    private void togglePlayPauseButton(boolean isPaused) {
        View view = this.getView();
        if (view != null) {
            FontableButton playPauseButton = (FontableButton) view.findViewById(R.id.btn_playpause);

            if (playPauseButton != null) {
                // isPaused shows the play icon so the button offers resuming; otherwise the pause
                // icon.
                if (isPaused) {
                    //Set the play icon
                    playPauseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_play), null, null, null);
                } else {
                    //Set the pause icon
                    playPauseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_pause), null, null, null);
                }
            } else {
                Log.e(LOG_TAG, "togglePlayPause: playPauseButton was null!");
            }
        } else {
            Log.e(LOG_TAG, "togglePlayPause: getView was null!");
        }
    }

    /* Getters & Setters */

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Runnable getHideOverlayRunnable() {
        return mHideOverlayRunnable;
    }

    public void setHideOverlayRunnable(Runnable runnable) {
        mHideOverlayRunnable = runnable;
    }

    public BasePlayerAdapter getPlayerAdapter() {
        return mPlayerAdapter;
    }

    public void setPlayerAdapter(BasePlayerAdapter playerAdapter) {
        mPlayerAdapter = playerAdapter;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getEpisode() {
        return mEpisode;
    }

    public void setEpisode(String episode) {
        mEpisode = episode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * Sets the channel number.
     *
     * @param channelNumber String
     */
    public void setChannelNumber(String channelNumber) {
        mChannelNumber = channelNumber;
    }

    /**
     * Sets the channel number using the Integer directly
     *
     * @param channelNumber Integer
     */
    public void setChannelNumber(Integer channelNumber) {
        // A null Integer is ignored, keeping the previous channel number.
        if (channelNumber != null) {
            setChannelNumber(channelNumber.toString());
        }
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getScheduledTime() {
        return mScheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        mScheduledTime = scheduledTime;
    }

    public BaseAioVideo getVideo() {
        return mVideo;
    }

    public void setVideo(BaseAioVideo video) {
        mVideo = video;
    }

    public boolean isOverlayEnabled() {
        return mOverlayEnabled;
    }

    public void setOverlayEnabled(boolean isEnabled) {
        mOverlayEnabled = isEnabled;
    }

    public boolean isOverlaid() {
        return mOverlaid;
    }

    public void setOverlaid(boolean isOverlaid) {
        mOverlaid = isOverlaid;
    }

    public void setFadeIn(boolean fadeIn) {
        this.mFadeIn = fadeIn;
    }

    public boolean getFadeIn() {
        return mFadeIn;
    }

    /**
     * toggleOverlay and resetOverlayTimeout read the delay through this method, so a subclass
     * override changes every auto-hide.
     */
    public int getOverlayTimeout() {
        return OVERLAY_TIMEOUT;
    }

    public int getTimeCurrent() {
        return mTimeCurrent;
    }

    public void setTimeCurrent(int totalTime) {
        mTimeCurrent = totalTime;
    }

    public int getTimeTotal() {
        return mTimeTotal;
    }

    public void setTimeTotal(int totalTime) {
        mTimeTotal = totalTime;
    }

    public int getLastCurrentTime() {
        return mLastCurrentTime;
    }

    public void setLastCurrentTime(int lastCurrentTime) {
        mLastCurrentTime = lastCurrentTime;
    }

    public Runnable getUpdateCurrentTimeRunnable() {
        return mUpdateCurrentTimeRunnable;
    }

    public void setUpdateCurrentTimeRunnable(Runnable runnable) {
        mUpdateCurrentTimeRunnable = runnable;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public void setSeekBar(SeekBar seekbar) {
        // A null bar is ignored and the previous one is kept.
        if (seekbar != null) {
            mSeekBar = seekbar;
            mSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Set the visibility of the skip next/back buttons.
     *
     * @param visibility an int defined value like View.INVISIBLE etc.
     */
    public void setSkipNextBackButtonVisibility(int visibility) {
        // Only View.VISIBLE counts as visible for the flag; both skip buttons are used directly,
        // so this needs onCreateView to have found them.
        mSkipButtonsVisible = (visibility == View.VISIBLE);
        mSkipNext.setVisibility(visibility);
        mSkipBack.setVisibility(visibility);
        setControlSpatNavRules();
    }

    /**
     * Creates the spatial navigation rules on buttons of the player overlay.
     */
    private void setControlSpatNavRules() {

        // Links the visible buttons left to right in child order, with each end pointing to
        // itself: for [A, B, C], A goes left to A and right to B, B goes A and C, C goes B and C.
        ArrayList<View> visibleChilds = new ArrayList<View>();

        // Rules are built only when the button bar is a RelativeLayout; otherwise no links are
        // set.
        if (mButtonBar != null && mButtonBar instanceof RelativeLayout) {

            RelativeLayout buttonLayout = (RelativeLayout) mButtonBar;

            // collecting the visible fontable buttons
            for (int index = 0; index < buttonLayout.getChildCount(); index++) {
                View view = buttonLayout.getChildAt(index);
                // Only visible FontableButtons join the chain, so invisible controls are skipped
                // by left/right navigation.
                if (view instanceof FontableButton && view.getVisibility() == View.VISIBLE) {
                    visibleChilds.add(view);
                }
            }

            // calculating the spatial navigation rules
            for (int viewIndex = 0; viewIndex < visibleChilds.size(); viewIndex++) {
                View view = visibleChilds.get(viewIndex);

                if (visibleChilds.size() == 1) {
                    view.setNextFocusLeftId(view.getId());
                    view.setNextFocusRightId(view.getId());
                } else if (viewIndex == 0) {
                    view.setNextFocusLeftId(view.getId());
                    view.setNextFocusRightId(visibleChilds.get(viewIndex + 1).getId());
                } else if (viewIndex == visibleChilds.size() - 1) {
                    view.setNextFocusLeftId(visibleChilds.get(viewIndex - 1).getId());
                    view.setNextFocusRightId(view.getId());
                } else { // middle buttons
                    view.setNextFocusLeftId(visibleChilds.get(viewIndex - 1).getId());
                    view.setNextFocusRightId(visibleChilds.get(viewIndex + 1).getId());
                }
            }
        }
    }
}
