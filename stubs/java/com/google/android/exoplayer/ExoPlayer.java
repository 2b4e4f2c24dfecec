package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: the player. It decodes
 * nothing. It keeps the playback state, play-when-ready, the position (which runs with
 * SystemClock.uptimeMillis while ready and playing) and the duration its renderers report, and it
 * tells its listeners of every change on the main looper: after prepare() it turns ready, and it
 * ends when the position reaches a known duration.
 */
public final class ExoPlayer {
	public static final int STATE_IDLE = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_ENDED = 4;

	/** The duration of a stream whose end is unknown, such as a live one. */
	public static final long UNKNOWN_TIME = -1;

	/** A part of the player, such as a renderer, that takes messages from sendMessage. */
	public interface ExoPlayerComponent {
		void handleMessage(int messageType, Object message);
	}

	public interface Listener {
		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayWhenReadyCommitted();

		void onPlayerError(ExoPlaybackException error);
	}

	public static final class Factory {
		private Factory() {
		}

		public static ExoPlayer newInstance(int rendererCount) {
			return new ExoPlayer();
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
	private int mState = STATE_IDLE;
	private boolean mPlayWhenReady;
	private long mDurationMs = UNKNOWN_TIME;
	/** The position at the uptime mClockMs; it runs on from there while ready and playing. */
	private long mPositionMs;
	private long mClockMs;

	private final Runnable mEndRunnable = new Runnable() {
		@Override
		public void run() {
			setState(STATE_ENDED);
		}
	};

	private ExoPlayer() {
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	/** Prepares the renderers; the player turns ready on the main looper, with their duration. */
	public void prepare(final TrackRenderer... renderers) {
		setState(STATE_PREPARING);
		mPositionMs = 0;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mState != STATE_PREPARING) return;
				long durationUs = TrackRenderer.UNKNOWN_TIME_US;
				for (TrackRenderer renderer : renderers) {
					durationUs = Math.max(durationUs, renderer.getDurationUs());
				}
				mDurationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
				setState(STATE_READY);
			}
		});
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		if (mPlayWhenReady == playWhenReady) return;
		holdPosition();
		mPlayWhenReady = playWhenReady;
		changed();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayWhenReadyCommitted();
				}
			}
		});
	}

	public void seekTo(long positionMs) {
		mPositionMs = mDurationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, mDurationMs);
		mPositionMs = Math.max(0, mPositionMs);
		mClockMs = SystemClock.uptimeMillis();
		if (mState == STATE_ENDED && mPositionMs < mDurationMs) mState = STATE_READY;
		changed();
	}

	public long getCurrentPosition() {
		long position = mPositionMs;
		if (mPlayWhenReady && mState == STATE_READY) position += SystemClock.uptimeMillis() - mClockMs;
		return mDurationMs == UNKNOWN_TIME ? position : Math.min(position, mDurationMs);
	}

	/** The duration in milliseconds, or UNKNOWN_TIME. */
	public long getDuration() {
		return mDurationMs;
	}

	public void sendMessage(ExoPlayerComponent component, int messageType, Object message) {
		component.handleMessage(messageType, message);
	}

	public void stop() {
		setState(STATE_IDLE);
	}

	/** Drops every pending report and listener; the player is not used again. */
	public void release() {
		mHandler.removeCallbacksAndMessages(null);
		mListeners.clear();
		mState = STATE_IDLE;
	}

	private void setState(int state) {
		holdPosition();
		mState = state;
		changed();
	}

	/** Takes the position now, so that it runs on from here under the next state. */
	private void holdPosition() {
		mPositionMs = getCurrentPosition();
		mClockMs = SystemClock.uptimeMillis();
	}

	/** Schedules the end for the new state and tells the listeners of it. */
	private void changed() {
		mHandler.removeCallbacks(mEndRunnable);
		if (mPlayWhenReady && mState == STATE_READY && mDurationMs != UNKNOWN_TIME) {
			mHandler.postDelayed(mEndRunnable, mDurationMs - mPositionMs);
		}
		final boolean playWhenReady = mPlayWhenReady;
		final int state = mState;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners) {
					listener.onPlayerStateChanged(playWhenReady, state);
				}
			}
		});
	}
}
