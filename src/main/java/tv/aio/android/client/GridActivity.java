package tv.aio.android.client;

import android.util.Log;

import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.model.GridCell;

/**
 * Live TV grid. A click on a programme that is airing plays it in the grid's video player, and a
 * channel number typed on the remote tunes that channel.
 */
public class GridActivity extends BaseGridActivity {

	private static final String LOG_TAG = GridActivity.class.getSimpleName();

	/**
	 * Consumed by the next onVideoStart: full screen needs a playing player.
	 */
	private boolean mMakeVideoFullscreen = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The programmes' ratings resolve from this list, as in the guide and the store.
		RatingsHelper.fetchAllRatings();
	}

	@Override
	public void onGridCellClicked(GridCell gridCell, boolean goFullscreen) {
		super.onGridCellClicked(gridCell, goFullscreen);

		mMakeVideoFullscreen = goFullscreen;
		mVideoPlayerFragment.playVideo(gridCell.getVideoScheduleItem());
	}

	@Override
	public void onVideoStart() {
		if (mMakeVideoFullscreen) {
			enterFullScreen();
			mMakeVideoFullscreen = false;
		}

		super.onVideoStart();
	}

	/**
	 * Leaves full screen, so the grid shows the channel nearest to a number that has none.
	 */
	@Override
	public void onExitFullScreenRequest() {
		if (isVideoFullScreen()) {
			toggleVideoPlayerFullScreen();
		}
	}

	/**
	 * The number confirmed with the centre key.
	 */
	@Override
	public void onChannelNumberEntered(Integer channelNumber) {
		tuneChannel(channelNumber);
	}

	/**
	 * The number typed when no further digit came before the HUD timed out.
	 */
	@Override
	public void onChannelNumberHUDHidden(Integer channelNumber) {
		tuneChannel(channelNumber);
	}

	private void tuneChannel(Integer channelNumber) {
		Log.i(LOG_TAG, "tuneChannel: " + channelNumber);
		// Digits typed before the channel list has loaded have nothing to tune.
		if (mGridFragment.getChannelList() != null) {
			mGridFragment.goToChannel(channelNumber, true);
		}
	}
}
