/*
 * Runs the program guide screen on top of BaseEpgActivity, keeping the description, guide button
 * bar, channel bar and play/pause button in step with the chosen video. On the first video bar
 * page change after creation it either plays the getting-started video or clicks a video, unless a
 * direct-link video was loaded first. Full screen is toggled through VideoPlayerResizeHelper,
 * which hides or shows the surrounding containers and records FULLSCREEN in mEpgState. Share
 * results from ShareFragment are reported as toasts.
 */
package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.model.interfaces.ShowHistoryItem;
import tv.aio.android.client.views.fragments.GuideButtonBarFragment;
import tv.aio.android.client.views.fragments.ShareFragment;
import tv.aio.android.client.views.fragments.VideoBarFragment;
import tv.aio.android.client.views.helpers.VideoPlayerResizeHelper;

/**
 * Activity that displays the Electronic Program Guide (EPG).
 *
 */
public class EpgActivity extends BaseEpgActivity implements ShareFragment.OnShareVideoListener{

    private static final String LOG_TAG = EpgActivity.class.getSimpleName();

    private VideoPlayerResizeHelper mVideoPlayerResizeHelper;
    private GuideButtonBarFragment mGuideButtonBarFragment;

    /**
     * Set in onCreate and cleared by a direct-link load or by the first page change, so auto-play
     * happens at most once per activity instance.
     */
    private boolean mPlayVideoAfterLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so the window is made
        // full screen ahead of super.onCreate.
        removeStatusBar();
        super.onCreate(savedInstanceState);

        mVideoPlayerResizeHelper = new VideoPlayerResizeHelper(this,
                mVideoPlayerFragment,
                R.id.container_video_player,
                R.id.container_video_area);

        mGuideButtonBarFragment = (GuideButtonBarFragment)(getFragmentManager()
                .findFragmentById(R.id.container_guide_button_bar));

        mPlayVideoAfterLoad = true;
    }

    private void removeStatusBar() {
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected boolean loadDirectLinkVideo(String showId, String episodeId) {
        boolean videoFound = false;

        if (super.loadDirectLinkVideo(showId, episodeId)) {
            videoFound = true;
            // A direct-link video is already loaded, so the first page change must not replace it
            // with an auto-played video.
            mPlayVideoAfterLoad = false;
        }

        return videoFound;
    }

    @Override
    public void onVideoSelected(Video video) {
        Log.i(LOG_TAG, "onVideoSelected");

        super.onVideoSelected(video);

     // Title and episode are stored whenever a video is given, but the channel bar views are
     // redrawn only while that bar is inactive.
     if (video != null) {
            mChannelBarInactiveFragment.setVideoTitle(video.getTitle());
            mChannelBarInactiveFragment.setVideoEpisode(video.getEpisodeNumber());
        }
        if (mCurrentChannelBarState == ChannelBarState.INACTIVE) {
            mChannelBarInactiveFragment.updateVideoViews();
        }


    }

    @Override
    public void onVideoClicked(Video video) {
        Log.i(LOG_TAG, "onVideoClicked");

        super.onVideoClicked(video);

        setDescription(video);

        GuideButtonBarFragment buttonBarFragment = (GuideButtonBarFragment) getFragmentManager()
                .findFragmentById(R.id.container_guide_button_bar);

        if (buttonBarFragment != null) {
            buttonBarFragment.setFromVideo(video);
        }

        // Playback starts only while the activity is resumed; the description, button bar and
        // history are still updated otherwise.
        if (mIsResumed) {
            playVideo(video);
        }

        /*
         * Only adds history items for videos that are ShowHistoryItems.
         */
        if (video instanceof ShowHistoryItem) {
            // Videos that are not ShowHistoryItems are not recorded in the history.
            UserSession.getInstance(this).addToShowHistory((ShowHistoryItem) video);
        }
    }

    @Override
    public void onVideoBarCurrentPageChange(VideoBarFragment fragment, int newPage, int pageCount) {
        Log.i(LOG_TAG, "onVideoBarCurrentPageChange");

        if (mPlayVideoAfterLoad) {
            playGettingStartedVideoIfNecessary(fragment);
            mPlayVideoAfterLoad = false;
        }
    }

    private void playGettingStartedVideoIfNecessary(VideoBarFragment fragment) {
        ServerConfig config = AioConfig.getServerConfig();
        UserSession userSession = UserSession.getInstance();
        // The getting-started video plays for guests or first logins, and only when the server
        // config enables it. Otherwise the video bar clicks a video, which goes through
        // onVideoClicked.
        if ((userSession.isUserLoggedInAsGuest() || userSession.isFirstLogin())
                && config.isGettingStartedVideoEnabled()) {
            playGettingStartedVideo();
        } else {
            fragment.clickVideo();
        }
    }
    @Override
    public void onFullScreenButtonClick() {
        toggleFullScreen();
    }
    public void toggleFullScreen() {
        mVideoPlayerResizeHelper.toggleFullScreen();

        // The state is read after toggling, so true means the player has just gone full screen.
        if (mVideoPlayerResizeHelper.isFullScreen()) {
            findViewById(R.id.container_header).setVisibility(View.GONE);
            findViewById(R.id.container_guide).setVisibility(View.GONE);
            findViewById(R.id.container_keyboard).setVisibility(View.GONE);
            mEpgState.add(EpgState.FULLSCREEN);

        } else {
            findViewById(R.id.container_header).setVisibility(View.VISIBLE);
            findViewById(R.id.container_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.container_keyboard).setVisibility(View.VISIBLE);

            View settingsButton = findViewById(R.id.btn_guide_description_menu);
            if (settingsButton != null) {
                // Returning from full screen puts focus on the description menu button, if it
                // exists, so remote navigation has a starting point.
                settingsButton.requestFocus();
            }
            mEpgState.remove(EpgState.FULLSCREEN);
        }
    }

    @Override
    public void onShareVideoToTwitter(AioJSONObject result) {
        // A failure shows the server's message only when one is set; otherwise nothing is shown.
        if (JsonHelper.getBoolean(result, "success")) {
            Toast.makeText(this, getString(R.string.passive_posted_twitter), Toast.LENGTH_LONG)
                    .show();
        } else if (ValidationHelper.JSONPropertySetNotNull(result, "message")) {
            Toast.makeText(this, result.getValue("message"), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onShareVideoToFacebook(AioJSONObject result) {
        if (JsonHelper.getBoolean(result, "success")) {
            Toast.makeText(this, getString(R.string.passive_posted_facebook), Toast.LENGTH_LONG)
                    .show();
        } else if (ValidationHelper.JSONPropertySetNotNull(result, "message")) {
            Toast.makeText(this, result.getValue("message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoStart() {
        Button playPauseButton = (Button) findViewById(R.id.btn_guide_description_playpause);
        if (playPauseButton != null) {
            playPauseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_pause), null, null, null);
        }
    }

    @Override
    public void onVideoPause() {
        Button playPauseButton = (Button) findViewById(R.id.btn_guide_description_playpause);
        if (playPauseButton != null) {
            playPauseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_play), null, null, null);
        }
    }

    @Override
    public void onVideoComplete() {
        Log.i(LOG_TAG, "onVideoComplete");

        // When the getting-started video ends, full screen is left first, then the show thumbnail
        // bar clicks a video so normal playback continues.
        if (mPlayingGettingStartedVideo) {
            if (mVideoPlayerResizeHelper.isFullScreen()) {
                onFullScreenButtonClick();
            }

            VideoBarFragment videoBarFragment = (VideoBarFragment)(
                    getFragmentManager().findFragmentById(R.id.container_show_thumbs)
            );
            videoBarFragment.clickVideo();
        }

        super.onVideoComplete();
    }

    @Override
    protected void playVideo(Video video, boolean playingGettingStartedVideo) {
        super.playVideo(video, playingGettingStartedVideo);

        // Each played video, including the getting-started one, refreshes the description.
        setDescription(video);
    }
    @Override
    protected void switchToLiveTv(ServerConfig serverConfig) {
        super.switchToLiveTv(serverConfig);

        // The search button is hidden only for live TV that does not use the grid; switchToWebTv
        // shows it again.
        if (serverConfig.isLiveTvEnabled() && !serverConfig.isUseGridForLiveTV()) {
            mGuideButtonBarFragment.hideSearchButton();
        }
    }

    @Override
    protected void switchToWebTv() {
        super.switchToWebTv();

        mGuideButtonBarFragment.showSearchButton();
    }

}
