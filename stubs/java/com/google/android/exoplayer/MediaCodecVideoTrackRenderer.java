package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: the video renderer. It
 * draws no frames; it takes the surface sent to it with MSG_SET_SURFACE and tells its listener,
 * through its handler, that the surface is drawn to.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

	/** The message that hands the renderer the Surface to draw on. */
	public static final int MSG_SET_SURFACE = 1;

	public interface EventListener {
		void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

		void onCryptoError(MediaCodec.CryptoException e);

		void onDroppedFrames(int count, long elapsed);

		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

		void onDrawnToSurface(Surface surface);
	}

	private final Handler mEventHandler;
	private final EventListener mEventListener;

	/**
	 * @param durationUs the length of the track in microseconds, or UNKNOWN_TIME_US
	 * @param eventHandler the handler the listener is called on
	 */
	public MediaCodecVideoTrackRenderer(long durationUs, Handler eventHandler, EventListener eventListener) {
		super(durationUs);
		mEventHandler = eventHandler;
		mEventListener = eventListener;
	}

	@Override
	public void handleMessage(int messageType, Object message) {
		if (messageType != MSG_SET_SURFACE || message == null) return;
		final Surface surface = (Surface) message;
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				mEventListener.onDrawnToSurface(surface);
			}
		});
	}
}
