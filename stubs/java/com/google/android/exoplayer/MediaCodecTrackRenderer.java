package com.google.android.exoplayer;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: a renderer that would
 * decode its track with MediaCodec. It decodes nothing; it knows the length of its track, which its
 * builder read from the stream.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

	/** Raised when a decoder cannot be set up for the track. */
	public static class DecoderInitializationException extends Exception {
	}

	private final long mDurationUs;

	/**
	 * @param durationUs the length of the track in microseconds, or UNKNOWN_TIME_US
	 */
	protected MediaCodecTrackRenderer(long durationUs) {
		mDurationUs = durationUs;
	}

	@Override
	protected long getDurationUs() {
		return mDurationUs;
	}
}
