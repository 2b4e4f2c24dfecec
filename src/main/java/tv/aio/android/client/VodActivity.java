/*
 * Drives the video-on-demand screen around a resizable preview player. Clicking a title shows the
 * player at normal size and plays its preview URL, and a successful rental arms a flag so the next
 * playback start goes full screen. Back presses, completion and errors leave full screen first,
 * restoring the focus cached on entry.
 */
package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.parameters.VodSearchParams;
import tv.aio.android.client.views.helpers.VideoPlayerResizeHelper;
import tv.aio.android.client.views.video.BasePlayerAdapter;

public class VodActivity extends BaseVodActivity {
	private static final String LOG_TAG = VodActivity.class.getSimpleName();

	private View mPreFullscreenFocus;
	private VideoPlayerResizeHelper mVideoPlayerResizeHelper;

	private boolean mMakeVideoFullscreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate.
		removeStatusBar();
		super.onCreate(savedInstanceState);

		// The base may already be finishing, so the resize helper and the config-based hiding are
		// set up only for a live activity.
		if (!isFinishing()) {
			// Helper for resizing the video player
			mVideoPlayerResizeHelper = new VideoPlayerResizeHelper(this, mVideoPlayerFragment,
				R.id.container_video_player, R.id.container_video_area);

			hideItemsBasedOnConfig();
		}
	}

	private void removeStatusBar() {
		// Request full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onBackPressed() {
		// Handle resizing if needed
		if (mVideoPlayerResizeHelper.isFullScreen()) {
			videoPlayerFullScreen(false);
		}
		else if (mMoreInfoFragment.isVisible()) {
			mVideoPlayerResizeHelper.hidePlayer();
			mVideoPlayerFragment.close();

			mMoreInfoFragment.hide();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onVideoClick(VodVideo video) {
		Log.i(LOG_TAG, "onVideoClick");

		super.onVideoClick(video);

		// Resize the video player
		mVideoPlayerResizeHelper.showPlayer();
		// Passing false makes the player open at normal size even if it was full screen before.
		mVideoPlayerResizeHelper.toggleFullScreen(false);

		// Play the video
		if (video != null && video.getPreviewUrl() != null && !video.getPreviewUrl().isEmpty()) {
			BaseAioVideo previewVideo = new BaseAioVideo();
			previewVideo.setUrl(video.getPreviewUrl());
			previewVideo.setVideoType(video.getVideoType());
			mVideoPlayerFragment.playVideo(previewVideo);
		}
		else {
			mVideoPlayerFragment.showMessage(getString(R.string.vod_preview_not_available));
		}
	}

	@Override
	public void onRentButtonClick(VodVideo video) {
		super.onRentButtonClick(video);
	}

	@Override
	public void handleRentSuccess(VodVideo vodVideo) {
		super.handleRentSuccess(vodVideo);

		// Full screen is deferred to onVideoStart so it happens when the rented video begins, and
		// the flag is cleared there so later starts stay at normal size.
		mMakeVideoFullscreen = true;
	}

	@Override
	public void onFullScreenButtonClick() {
		toggleVideoPlayerFullScreen();
	}

	@Override
	public void onVideoComplete() {
		if (mVideoPlayerResizeHelper.isFullScreen()) {
			videoPlayerFullScreen(false);
		}
	}

	@Override
	public void onVideoError() {
		super.onVideoError();
		if (mVideoPlayerResizeHelper.isFullScreen()) {
			videoPlayerFullScreen(false);
		}
	}

	@Override
	public void onVideoStart() {
		if (mMakeVideoFullscreen) {
			videoPlayerFullScreen(true);
			mMakeVideoFullscreen = false;
		}

		super.onVideoStart();
	}

	private void toggleVideoPlayerFullScreen() {
		// Only toggle active players
		if (mVideoPlayerResizeHelper.isFullScreen() ||
			mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PLAYING ||
			mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PAUSED) {
			videoPlayerFullScreen(!mVideoPlayerResizeHelper.isFullScreen());
		}
	}

	private void videoPlayerFullScreen(boolean fullscreen) {
		videoPlayerFullScreen(fullscreen, false);
	}

	private void videoPlayerFullScreen(boolean fullscreen, boolean force) {
		// Cache the current focus before we make full-screen
		if (fullscreen) {
			// Focus is captured only on entry, so each exit restores the view that had focus
			// before full screen.
			mPreFullscreenFocus = getCurrentFocus();
		}

		// Make full screen
		mVideoPlayerResizeHelper.toggleFullScreen(fullscreen, force);

		// Restore focus when leaving full-screen
		if (!fullscreen && mPreFullscreenFocus != null) {
			mPreFullscreenFocus.requestFocus();
		}
	}

	@Override
	public void onSearch(VodSearchParams params) {
		super.onSearch(params);
	}

	private void hideItemsBasedOnConfig() {
		// Guests get a separate array of view ids to hide, chosen once at creation.
		ViewVisibilityConfigHelper.hideViewsBasedOnConfig(this, UserSession.isUserLoggedInAsGuest() ?
				R.array.vod_items_to_hide_from_guest :
				R.array.vod_items_to_hide
		);
	}
}
