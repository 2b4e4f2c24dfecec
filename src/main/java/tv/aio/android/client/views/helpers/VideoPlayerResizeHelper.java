/*
 * Keeps a video player container either stretched to full screen or laid over a placeholder view
 * as a preview window, and switches the player fragment's overlay with the mode. The constructor
 * starts in preview and listens for layout changes of the placeholder; each change recomputes the
 * preview position while not in full screen. toggleFullScreen is the entry point. goFullScreen and
 * goPreview first ask the fragment to switch and only change the layout here when it returns
 * false. Posted runnables read the full screen flag again before they apply a layout.
 */
package tv.aio.android.client.views.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tv.aio.android.client.views.fragments.VideoPlayerFragment;
import tv.aio.android.client.views.video.BasePlayerAdapter;

public class VideoPlayerResizeHelper implements View.OnLayoutChangeListener {

	private Activity mActivity;
	private View mVideoPlayer;
	/**
	 * Focus saved on entering full screen and given back by goPreview.
	 */
	private View mReturnFocusView;
	private View mPreviewWindowPlaceHolder;
	private VideoPlayerFragment mVideoPlayerFragment;
	private boolean mIsFullScreen;

	public VideoPlayerResizeHelper(Activity activity,
			VideoPlayerFragment videoPlayerFragment, int fragmentContainerResId,
			int previewWindowPlaceholderResId) {
		mActivity = activity;
		mVideoPlayerFragment = videoPlayerFragment;

		mPreviewWindowPlaceHolder = mActivity
				.findViewById(previewWindowPlaceholderResId);
		mVideoPlayer = mActivity.findViewById(fragmentContainerResId);

		// goPreview is posted to the placeholder's queue rather than run during construction; the
		// listener added next keeps the player over the placeholder on later layouts.
		mPreviewWindowPlaceHolder.post(new Runnable() {
			@Override
			public void run() {
				goPreview();
			}
		});
		mPreviewWindowPlaceHolder.addOnLayoutChangeListener(this);
	}

	public void toggleFullScreen() {
		toggleFullScreen(!this.isFullScreen());
	}

	public void toggleFullScreen(boolean goFullScreen) {
		toggleFullScreen(goFullScreen, false);
	}

	/**
	 * Full screen is entered only while the player is PLAYING or PAUSED, unless forced, and
	 * leaving always happens. The overlay is allowed before it is shown and hidden before it is
	 * disallowed.
	 */
	public void toggleFullScreen(boolean goFullScreen, boolean forceToFullScreen) {
		if (goFullScreen) {
			if (mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PLAYING
					|| mVideoPlayerFragment.getStatus() == BasePlayerAdapter.PlayerStates.PAUSED
					|| (forceToFullScreen)) {
				mVideoPlayerFragment.allowOverlay(true);
				mVideoPlayerFragment.toggleOverlay(true);
				goFullScreen();
			}
		} else {
			mVideoPlayerFragment.toggleOverlay(false);
			mVideoPlayerFragment.allowOverlay(false);
			goPreview();
		}
	}

	private void goFullScreen() {
		this.setIsFullScreen(true);

		mReturnFocusView = mActivity.getCurrentFocus();
		// When the fragment's setFullScreen returns false, the container is stretched here to fill
		// its parent and is centred.
		if (!mVideoPlayerFragment.setFullScreen(true)) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			mVideoPlayer.setLayoutParams(params);
		}
	}

	private void goPreview() {
		this.setIsFullScreen(false);

		if (mReturnFocusView != null) {
			mReturnFocusView.requestFocus();
		}
		// Otherwise a layout of the placeholder is requested so onLayoutChange places the player
		// over it again.
		if (!mVideoPlayerFragment.setFullScreen(false)) {
			mPreviewWindowPlaceHolder.requestLayout();
		}
	}

	public void showPlayer() {
		mVideoPlayerFragment.show();
	}

	public void hidePlayer() {
		mVideoPlayerFragment.hide();
	}

	@Override
	public void onLayoutChange(final View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		// Only in preview: the player gets the placeholder's size and window position, less the
		// margin and topOffset. Example: heightPixels 1080, content height 1000 and margin 20 give
		// topOffset 1080 - (1000 + 40) = 40, so a placeholder at window y 300 gives topMargin 300
		// - 20 - 40 = 240.
		if (isFullScreen() == false) {
			final ActivityHelper helper = new ActivityHelper();

			int marginAdjust = helper.getMarginFromUserSetting(mActivity);

			final int[] coordinates = new int[2];
			v.getLocationInWindow(coordinates);

			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int topOffset = dm.heightPixels
					- (mActivity.findViewById(android.R.id.content)
							.getMeasuredHeight() + marginAdjust * 2);
			// Clamped, so content taller than the display minus the margins never moves the player
			// down.
			if (topOffset < 0) {
				topOffset = 0;
			}

			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					mPreviewWindowPlaceHolder.getMeasuredWidth(),
					mPreviewWindowPlaceHolder.getMeasuredHeight());
			params.topMargin = coordinates[1] - marginAdjust - topOffset;
			params.leftMargin = coordinates[0] - marginAdjust;

			// The params are applied in a posted runnable rather than inside the layout callback.
			// The mode is checked again because full screen may have been entered between posting
			// and running.
			v.post(new Runnable() {
				@Override
				public void run() {
					if (isFullScreen() == false) {
						mVideoPlayer.setLayoutParams(params);
					}
				}
			});
		}
	}

	public synchronized boolean isFullScreen() {
		return mIsFullScreen;
	}

	private synchronized void setIsFullScreen(boolean isFullScreen) {
		this.mIsFullScreen = isFullScreen;
	}
}
