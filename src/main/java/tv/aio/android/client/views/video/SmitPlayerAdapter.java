/*
 * Plays HLS streams through an hlsPlayer and hands back a VideoView whose surface format is set to
 * VIDEO_HOLE. Each layout change writes the view's window rectangle to /sys/class/video/axis. The
 * constructor creates the player and stops it. Then setup initializes it, registers this adapter
 * for its events and starts the URL. mState follows only this adapter's own play, pause and stop
 * calls. Player events arrive in onHlsPlayerEvent and are posted to the UI thread before they
 * reach the video event listener.
 */
package tv.aio.android.client.views.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.vallavex.lococlient.hlsPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import tv.aio.android.client.model.BaseAioVideo;

/**
 * Video Player implementation for SMIT devices.
 */
public class SmitPlayerAdapter extends BasePlayerAdapter implements
		hlsPlayer.OnHlsPlayerEventListener {

	private static final String TAG = SmitPlayerAdapter.class.getSimpleName();

	/**
	 * Codes for the message argument of onHlsPlayerEvent; only BUFFERING, BUFFER_OK and VOD_END
	 * are acted on, and any other code is only logged.
	 */
	private static class EventType {
		public static final int PLAYER_EVENT_UNKNOWN_ERROR = 0;
		public static final int PLAYER_EVENT_NETWORK_ERROR = 1;
		public static final int PLAYER_EVENT_STREAM_SERVER_UNAVAILABLE = 3;
		public static final int PLAYER_EVENT_DRM_SERVER_UNAVAILABLE = 12;
		public static final int PLAYER_EVENT_NETWORK_OK = 13;
		public static final int PLAYER_EVENT_NO_SEGMENT_SOURCE = 14;
		public static final int PLAYER_EVENT_STREAM_SERVER_AVAILABLE = 15;
		public static final int PLAYER_EVENT_SEGMENG_IS_NOT_TS = 16;
		public static final int PLAYER_EVENT_DRM_SERVER_IS_AVAILABLE = 17;
		public static final int PLAYER_EVENT_BUFFERING = 8;
		public static final int PLAYER_EVENT_BUFFER_OK = 9;
		public static final int PLAYER_EVENT_VOD_END = 10;
	}

	/**
	 * Indexes into the two-element array that getLocationInWindow fills.
	 */
	private static final int X = 0;
	private static final int Y = 1;

	public static final int VIDEO_HOLE = 257;

	VideoView videoView;
	hlsPlayer player;
	/**
	 * Set by setup, switchVideo, play, pause and stop; status() returns it without querying the
	 * player.
	 */
	PlayerStates mState = PlayerStates.STOPPED;

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			Log.d(TAG, "surfaceChanged");

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			initSurface(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed");
		}

		// Locks the canvas once when the surface is created, and posts it back only if lockCanvas
		// returned a canvas.
		private void initSurface(SurfaceHolder holder) {
			boolean dev = false;
			Canvas c = null;
			try {
				Log.d(TAG, "initSurface");
				c = holder.lockCanvas();
				dev = true;
			} finally {
				if (dev && c != null)
					holder.unlockCanvasAndPost(c);
			}
		}
	};

	public SmitPlayerAdapter(Context context)
			throws PlayerInitializationException {
		super(context);
		// Creating hlsPlayer can throw ExceptionInInitializerError or NoClassDefFoundError; both
		// are rethrown as the checked PlayerInitializationException, with the error as its cause.
		try {
			player = new hlsPlayer(getContext());
		} catch (ExceptionInInitializerError e) {
			throw new PlayerInitializationException(e);
		} catch (NoClassDefFoundError e) {
			throw new PlayerInitializationException(e);
		}
		player.Stop();
		videoView = new VideoView(context);
		initVideoView(videoView);
	}

	private void initVideoView(VideoView videoView) {
		Log.d(TAG, "initVideoView");
		if (videoView != null) {
			videoView.getHolder().addCallback(mSHCallback);
			videoView.getHolder().setFormat(VIDEO_HOLE);
			videoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				// One array is reused by every layout callback.
				private int[] location = new int[2];

				@Override
				public void onLayoutChange(View v, int left, int top,
						int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					v.getLocationInWindow(location);
					// E.g. location (20,130), size 640x360 gives
					// setVideoWindow(20, 130, 640, 360).
					setVideoWindow(location[X], location[Y], right
							- left, bottom - top);
				}
			});
		}
	}

	@Override
	public View setup(BaseAioVideo video) {
		// The callback is registered before Start, so events from the very start of this stream
		// reach onHlsPlayerEvent.
		player.Init();
		player.RegisterCallback(this);
		player.Start(video.getUrl());
		mState = PlayerStates.PLAYING;
		getOnVideoEventListener().onVideoBuffer();
		return videoView;
	}

	@Override
	public void tearDown() {
		stop();
		player.removeCallback();
		// After this, every other method dereferences player and throws NullPointerException, so
		// the adapter cannot be set up again.
		player = null;
	}

	@Override
	public boolean switchVideo(BaseAioVideo video) {
		// Unlike setup, which reports buffering, this reports onVideoStart as soon as Start is
		// called.
		stop();
		player.Start(video.getUrl());
		mState = PlayerStates.PLAYING;
		getOnVideoEventListener().onVideoStart();
		return true;
	}

	@Override
	public void play() {
		mState = PlayerStates.PLAYING;
		player.Resume();
		getOnVideoEventListener().onVideoStart();
	}

	@Override
	public void pause() {
		mState = PlayerStates.PAUSED;
		player.Pause();
		getOnVideoEventListener().onVideoPause();
	}

	@Override
	public void stop() {
		mState = PlayerStates.STOPPED;
		player.Stop();
	}

	@Override
	public int getCurrentTime() {
		player.Getstreaminginfo();
		return player.Getstreamingcurtime();
	}

	@Override
	public int getDuration() {
		player.Getstreaminginfo();
		return player.Getstreamingtotaltime();
	}

	@Override
	public void seekByTime(int seconds) {
		player.Seek(seconds);
	}

	@Override
	public void seek(int percent) {
		// Percentages outside 0 to 100 are ignored. E.g. 25 with a duration of 600 gives 0.25 *
		// 600 = 150, so seekByTime(150).
		if (percent < 0 || percent > 100) {
			return;
		}
		double decimalPrecent = percent / 100.0;
		seekByTime((int) (getDuration() * decimalPrecent));
	}

	@Override
	public boolean showControls() {
		return true;
	}

	/**
	 * Writes the top-left and bottom-right corners. E.g. (20, 130, 640, 360) writes " 20 130 660
	 * 490". Returns 1 whenever the file exists, even if the write failed, and 0 otherwise.
	 */
	private int setVideoWindow(int x, int y, int w, int h) {
		String kAxisPath = "/sys/class/video/axis";
		File OutputFile = new File(kAxisPath);
		boolean success = true;
		if (!OutputFile.exists()) {
			Log.e(TAG, "file is not exists : " + kAxisPath);
			success = false;
		} else {
			try {
				String cmd = "";
				cmd += (" " + x);
				cmd += (" " + y);
				cmd += (" " + (x + w));
				cmd += (" " + (y + h));
				// Closing in finally flushes the 32-character buffer and releases the file even
				// when write throws.
				BufferedWriter out = new BufferedWriter( new FileWriter(kAxisPath),32);
				try {
					out.write(cmd);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException when write " + OutputFile);
			}
		}
		return success ? 1 : 0;
	}

	@Override
	public PlayerStates status() {
		return mState;
	}

	@Override
	public void onHlsPlayerEvent(int message, int argument) {

		Log.d(TAG, String.format(
				"onHlsPlayerEvent - eventType: %d, progress: %d", message,
				argument));
		switch (message) {
		case EventType.PLAYER_EVENT_BUFFERING:
			runOnUiThread(new Runnable() { public void run() { getOnVideoEventListener().onVideoBuffer(); } });
			// A buffering event with argument 100 posts onVideoBuffer and then onVideoStart, in
			// that order, so the listener ends up in the started state.
			if (argument == 100) {
				runOnUiThread(new Runnable() { public void run() { getOnVideoEventListener().onVideoStart(); } });
			}
			break;
		case EventType.PLAYER_EVENT_BUFFER_OK:
			// Both calls run in one posted Runnable, so onVideoStart always comes before
			// onVideoDurationChange.
			runOnUiThread(new Runnable() { public void run() {
					getOnVideoEventListener().onVideoStart();
					getOnVideoEventListener().onVideoDurationChange(); } });
			break;
		case EventType.PLAYER_EVENT_VOD_END:
			runOnUiThread(new Runnable() { public void run() { getOnVideoEventListener().onVideoComplete(); } });
			break;
		default:
			Log.w(TAG, "onHlsPlayerEvent called with unhandled event type: "
					+ message);
			break;
		}
	}

	/**
	 * When the context is not an Activity, the runnable is dropped, and the listener gets no
	 * player events.
	 */
	private void runOnUiThread(Runnable runnable) {
		if (getContext() instanceof Activity) {
			Activity act = (Activity) getContext();
			act.runOnUiThread(runnable);
		}
	}
}
