package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: media controls over a
 * player, in whole milliseconds.
 */
public class PlayerControl {

	private final ExoPlayer mExoPlayer;

	public PlayerControl(ExoPlayer exoPlayer) {
		mExoPlayer = exoPlayer;
	}

	public int getCurrentPosition() {
		return (int) mExoPlayer.getCurrentPosition();
	}

	/** The duration in milliseconds, or 0 while it is unknown. */
	public int getDuration() {
		long duration = mExoPlayer.getDuration();
		return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
	}

	public void pause() {
		mExoPlayer.setPlayWhenReady(false);
	}

	public void seekTo(int positionMs) {
		mExoPlayer.seekTo(positionMs);
	}
}
