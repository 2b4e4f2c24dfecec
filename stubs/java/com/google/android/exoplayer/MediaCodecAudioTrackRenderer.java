package com.google.android.exoplayer;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: the audio renderer. It
 * plays no sound.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

	public MediaCodecAudioTrackRenderer(long durationUs) {
		super(durationUs);
	}
}
