/*
 * Adapts the shared guide activity to a phone layout. On creation it hides the video player,
 * status and passive-message fragments and registers itself for their events, then decides which
 * of the status and passive-message areas is visible. Video selections and clicks go through the
 * base class first. A click while the more-info fragment is hidden only opens it; a click while it
 * is shown plays the video and records it in the session's show history. toggleVideoPlayer keeps
 * the inherited mEpgState set in step with the player's visibility, and mShowingSearch with
 * mSearchString carries the search-results text from a search selection to later video selections
 * until a channel click clears it.
 */
package tv.aio.android.client;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.SearchChannel;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.helper.JsonHelper;
import tv.aio.android.client.model.interfaces.ShowHistoryItem;
import tv.aio.android.client.parameters.ChannelBarParameters;
import tv.aio.android.client.views.fragments.MoreInfoFragment;
import tv.aio.android.client.views.fragments.PassiveMessageFragment;
import tv.aio.android.client.views.fragments.SearchFragment;
import tv.aio.android.client.views.fragments.ShareFragment;
import tv.aio.android.client.views.fragments.StatusFragment;
import tv.aio.android.client.views.fragments.VideoBarFragment;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;

public class MobileEpgActivity extends BaseEpgActivity implements MoreInfoFragment.OnMobileMoreInfoListener, PassiveMessageFragment.OnPassiveMessageChangedEventListener, StatusFragment.OnStatusMessageChangedEventListener, ShareFragment.OnShareVideoListener {
    private static final String LOG_TAG = "AIO_ACTIVITY_EPG_MOBILE";

    /**
     * Set true by displaySearchStatusMessage and false by onChannelClicked; while true, each video
     * selection appends mSearchString to the status area.
     */
    private boolean mShowingSearch;
    /**
     * True from onCreate until the first video bar page change, so only the first loaded page has
     * a video selected automatically.
     */
    private boolean mSelectVideoAfterLoad;
    /**
     * The formatted results line, kept so onVideoSelected can append it again after the first
     * search selection.
     */
    private String mSearchString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message)).setOnPassiveMessageChangedEventListener(this);
        ((StatusFragment) getFragmentManager().findFragmentById(R.id.container_status)).setOnStatusMessageChangedEventListener(this);

        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) getFragmentManager().findFragmentById(R.id.container_video_player);
        // The player starts hidden; toggleVideoPlayer later shows it and marks the guide as full
        // screen.
        getFragmentManager().beginTransaction().hide(videoPlayerFragment).commit();
        videoPlayerFragment.allowOverlay(true);

        StatusFragment statusFragment = (StatusFragment) getFragmentManager().findFragmentById(R.id.container_status);
        // Status and passive-message areas start hidden, and the passive-message and status
        // callbacks below decide later which one appears.
        getFragmentManager().beginTransaction().hide(statusFragment).commit();

        PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
        getFragmentManager().beginTransaction().hide(passiveMessageFragment).commit();

        View v = findViewById(R.id.btn_guide_description_menu);
        // This activity handles the click in onClick, which also forwards it to the base class.
        v.setOnClickListener(this);

        mSelectVideoAfterLoad = true;
    }

    @Override
    public void onVideoSelected(Video video) {
        Log.i(LOG_TAG, "onVideoSelected");
        super.onVideoSelected(video);
        // While search results are on screen, the results text is appended to the status on every
        // selection, not only the first.
        if (mShowingSearch) {
            StatusFragment statusFragment = (StatusFragment) getFragmentManager().findFragmentById(R.id.container_status);
            statusFragment.appendStatus(mSearchString);
        }
        setDescription(video);
    }

    @Override
    public void onVideoClicked(Video video) {
        Log.i(LOG_TAG, "onVideoClicked");
        // A video with a null or empty URL is ignored entirely, and the base class never hears of
        // the click.
        if (video.getUrl() == null || video.getUrl().isEmpty()) {
            return;
        }
        super.onVideoClicked(video);
        MoreInfoFragment fragment = (MoreInfoFragment) getFragmentManager().findFragmentById(R.id.container_more_info);
        // The first click with more info hidden only opens the panel; a second click while it is
        // shown goes on to play.
        if (fragment.isHidden()) {
            toggleShowMore();
        } else {
            // Only schedule items can be refused here, and one with a null valid start time is
            // allowed to play.
            if (video instanceof  VideoScheduleItem) {
                VideoScheduleItem vsi = (VideoScheduleItem)video;
                // shows that have not started yet are not played
                if (vsi.getValidStartTime() != null && !vsi.getValidStartTime().isBeforeNow()) {
                    return;
                }
            }
            playVideo(video);
            // Only videos that implement ShowHistoryItem are added to the history, and only after
            // playVideo has been called.
            if (video instanceof ShowHistoryItem) {
                UserSession.getInstance(this).addToShowHistory((ShowHistoryItem)video);
            }
        }
    }

    @Override
    public void onVideoBarCurrentPageChange(VideoBarFragment fragment, int page, int pagSize) {
        Log.i(LOG_TAG, "onVideoBarCurrentPageChange");
        if (mSelectVideoAfterLoad) {
            fragment.selectVideo();
            mSelectVideoAfterLoad = false;
        }
    }

    @Override
    public void onChannelClicked(ChannelBarParameters params) {
        mShowingSearch = false;
        super.onChannelClicked(params);
    }

    /**
     * Flips the player's visibility in one transaction and keeps EpgState.FULLSCREEN in mEpgState
     * matched to it: the entry is added when the player is shown, and the contains check keeps it
     * from being added twice, and it is removed when the player is hidden.
     */
    protected void toggleVideoPlayer() {
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) getFragmentManager().findFragmentById(R.id.container_video_player);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (videoPlayerFragment.isHidden()) {
            transaction.show(videoPlayerFragment);
            if (!mEpgState.contains(EpgState.FULLSCREEN)) {
                mEpgState.add(EpgState.FULLSCREEN);
            }
        } else {
            transaction.hide(videoPlayerFragment);
            mEpgState.remove(EpgState.FULLSCREEN);
        }
        transaction.commit();
    }

    @Override
    public void onVideoPlayClick(Video video) {
        // This toggles rather than shows, so the player is made visible only if it was hidden
        // before the click.
        toggleVideoPlayer();
        playVideo(video);
        ((VideoPlayerFragment) getFragmentManager().findFragmentById(R.id.container_video_player)).toggleOverlay(true);
        if (video instanceof ShowHistoryItem) {
            UserSession.getInstance(this).addToShowHistory((ShowHistoryItem)video);
        }
    }

    @Override
    public void onFullScreenButtonClick() {
        VideoPlayerFragment videoPlayerFragment = (VideoPlayerFragment) getFragmentManager().findFragmentById(R.id.container_video_player);
        // The player is closed before it is hidden, which also drops the full-screen state in
        // toggleVideoPlayer.
        videoPlayerFragment.close();
        toggleVideoPlayer();
    }

    @Override
    public void onSearchVideoSelect(final SearchChannel searchChannel) {
        // The Handler posts to the current thread's looper, so the base search selection and the
        // status message run after this callback returns, in that order.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                MobileEpgActivity.super.onSearchVideoSelect(searchChannel);
                displaySearchStatusMessage(searchChannel.getSearchTerm());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; any id other than the description menu button is
        // logged as a warning here, even if the base class handled it.
        super.onClick(v);
        switch(v.getId()) {
            case R.id.btn_guide_description_menu:
                mMenuHelper.toggleShowMenu();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on resume, the same way as in onCreate.
        PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
        passiveMessageFragment.setOnPassiveMessageChangedEventListener(this);
        StatusFragment statusFragment = (StatusFragment) getFragmentManager().findFragmentById(R.id.container_status);
        statusFragment.setOnStatusMessageChangedEventListener(this);
    }

    @Override
    public void onPassiveMessageChangeStart() {
        // At the start of a passive message the status area is hidden and the passive area shown;
        // onPassiveMessageChangeEnd reverses both, so during a passive message only one of the two
        // is visible.
        getFragmentManager().beginTransaction().hide(getFragmentManager().findFragmentById(R.id.container_status)).commit();
        getFragmentManager().beginTransaction().show(getFragmentManager().findFragmentById(R.id.container_passive_message)).commit();

    }

    @Override
    public void onPassiveMessageChangeEnd() {
        getFragmentManager().beginTransaction().show(getFragmentManager().findFragmentById(R.id.container_status)).commit();
        getFragmentManager().beginTransaction().hide(getFragmentManager().findFragmentById(R.id.container_passive_message)).commit();
    }

    @Override
    public void onStatusMessageChangeStart() {
        // Status is shown only when both areas are hidden, so a status change during a passive
        // message waits for onPassiveMessageChangeEnd to show it.
        if (getFragmentManager().findFragmentById(R.id.container_status).isHidden()) {
            if (getFragmentManager().findFragmentById(R.id.container_passive_message).isHidden()) {
                getFragmentManager().beginTransaction().show(getFragmentManager().findFragmentById(R.id.container_status)).commit();
            }
        }

    }

    private void displaySearchStatusMessage(String term) {
        mShowingSearch = true;
        // The search term is substituted into the search_txt_results format string, and the result
        // is stored for later appends.
        mSearchString = String.format(getString(R.string.search_txt_results), term);
        StatusFragment statusFragment = (StatusFragment) getFragmentManager().findFragmentById(R.id.container_status);
        statusFragment.setStatus(mSearchString);
    }

    @Override
    public void menuItemClicked(int itemId) {
        // Only the search menu item is handled here, by loading a new SearchFragment each time;
        // every other item goes to the base class.
        switch(itemId) {
            case R.id.btn_list_guide_menu_search:
                SearchFragment fragment = new SearchFragment();
                loadMenuFragment(fragment);
                break;
            default:
                super.menuItemClicked(itemId);
                break;
        }
    }

    @Override
    protected void toggleEPGWebTvMenuItems() {
        super.toggleEPGWebTvMenuItems();
        ServerConfig serverConfig = AioConfig.getServerConfig();
        // The search button's visibility changes only when live TV is enabled and the grid is not
        // used; it is then gone in live TV mode and visible otherwise, and in other setups the
        // base settings stand.
        if (!serverConfig.isUseGridForLiveTV() && serverConfig.isLiveTvEnabled()) {
            ViewHelper.changeVisibility(R.id.btn_list_guide_menu_search, isLiveTV() ? View.GONE : View.VISIBLE, this);
        }
    }

    @Override
    public void onShareVideoToTwitter(AioJSONObject response) {
        // On success a fixed posted message goes to both the passive-message area and a toast; on
        // failure the server's message is shown the same way only if present, and otherwise
        // nothing is shown.
        if (JsonHelper.getBoolean(response, "success")) {
            PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
            passiveMessageFragment.setPassiveMessage(getString(R.string.passive_posted_twitter));
            Toast.makeText(this, getString(R.string.passive_posted_twitter), Toast.LENGTH_LONG).show();
        } else {
            if (ValidationHelper.JSONPropertySetNotNull(response, "message")) {
                PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
                passiveMessageFragment.setPassiveMessage(response.getValue("message"));
                Toast.makeText(this, response.getValue("message"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onVideoBarNextButtonSelect() {
        super.onVideoBarNextButtonSelect();
        // The description is cleared after the base class has changed the page.
        mDescriptionFragment.clear();
    }

    @Override
    public void onVideoBarPreviousButtonSelect() {
        super.onVideoBarPreviousButtonSelect();
        mDescriptionFragment.clear();
    }

    @Override
    public void onShareVideoToFacebook(AioJSONObject response) {
        // Same handling as the Twitter response, with the Facebook posted message on success.
        if (JsonHelper.getBoolean(response, "success")) {
            PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
            passiveMessageFragment.setPassiveMessage(getString(R.string.passive_posted_facebook));
            Toast.makeText(this, getString(R.string.passive_posted_facebook), Toast.LENGTH_LONG).show();
        } else {
            if (ValidationHelper.JSONPropertySetNotNull(response, "message")) {
                PassiveMessageFragment passiveMessageFragment = (PassiveMessageFragment) getFragmentManager().findFragmentById(R.id.container_passive_message);
                passiveMessageFragment.setPassiveMessage(response.getValue("message"));
                Toast.makeText(this, response.getValue("message"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void setLiveTV(boolean liveTV) {
        super.setLiveTV(liveTV);
        View v = findViewById(R.id.guide_title_text);
        // The title changes only if the view exists and is a FontableTextView: live TV shows
        // global_grid and otherwise global_guide_mobile.
        if (v != null && v instanceof FontableTextView) {
            FontableTextView titleTextView = (FontableTextView) v;
            String titleText = getString(liveTV ? R.string.global_grid : R.string.global_guide_mobile);
            titleTextView.setText(titleText);
        }
    }

    @Override
    protected void playVideo(Video video, boolean playingGettingStartedVideo) {
        super.playVideo(video, playingGettingStartedVideo);
        // Only a getting-started video toggles the player here; other plays leave its visibility
        // to the caller.
        if (playingGettingStartedVideo) {
            toggleVideoPlayer();
        }
    }
}
