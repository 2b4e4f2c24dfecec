package com.google.android.exoplayer;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: a renderer of one track,
 * as the player prepares it. It reports the length of its track and takes the player's messages.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

	/** The duration of a track whose end is unknown, such as a live one. */
	public static final long UNKNOWN_TIME_US = -1;

	/** The duration of the track in microseconds, or UNKNOWN_TIME_US. */
	protected abstract long getDurationUs();

	@Override
	public void handleMessage(int messageType, Object message) {
	}
}
