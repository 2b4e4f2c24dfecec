/*
 * Plays an HLS stream with ExoPlayer on a VideoSurfaceView behind the BasePlayerAdapter interface.
 * setup creates the player and the surface view and asks an HlsRendererBuilder for renderers.
 * Playback starts only once the renderers have arrived through onRenderers and the surface exists;
 * whichever of the two happens last gets through maybeStartPlayback. Each build request has its
 * own RendererBuilderCallback, and results from any callback other than the current one are
 * ignored. Position and duration are reported in whole seconds, while PlayerControl works in
 * milliseconds.
 */
package tv.aio.android.client.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.util.PlayerControl;

import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.web.request.WebRequest;

/**
 * Adapter for handling the ExoPlayer
 */
@TargetApi(16)
public class ExoPlayerAdapter extends BasePlayerAdapter implements MediaCodecVideoTrackRenderer.EventListener {

  private final String LOG_TAG = ExoPlayerAdapter.class.getSimpleName();

  private VideoSurfaceView mVideoSurfaceView;

  /**
   * Set when renderers arrive and cleared once the surface is handed over, so non-null means the
   * player is waiting for the surface.
   */
  private MediaCodecVideoTrackRenderer mVideoRenderer;

  private ExoPlayer mExoPlayer;
  private PlayerControl mPlayerControl;

  /**
   * The only build request whose results are accepted; it is null after its results arrive or
   * after tearDown.
   */
  private RendererBuilderCallback mRendererBuilderCallback;

  private Handler mMainHandler;

  /**
   * Stays null until play, pause or stop first runs, so status can return null before then.
   */
  protected PlayerStates mState;

  public ExoPlayerAdapter(Context context) {
    super(context);
  }

  @Override
  public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    Log.e(LOG_TAG, "Decoder initialization error", e);
  }

  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
    Log.e(LOG_TAG, "Crypto error", e);
  }

  @Override
  public void onDroppedFrames(int count, long elapsed) {
    Log.d(LOG_TAG, String.format("Dropped frames (%s, %s)", count, elapsed));
  }

  @Override
  public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    Log.d(LOG_TAG, String.format("Video size changed (%s, %s, %s)", width, height, pixelWidthHeightRatio));
  }

  @Override
  public void onDrawnToSurface(Surface surface) {

  }

  @Override
  public int getCurrentTime() {
    // Integer division truncates, so 12,999 ms reports 12 s; setup must have run first, since that
    // is where mPlayerControl is created.
    return mPlayerControl.getCurrentPosition() / 1000;
  }

  @Override
  public int getDuration() {
    return mPlayerControl.getDuration() / 1000;
  }

  private RendererBuilder getRendererBuilder(BaseAioVideo video) {
    String userAgent = WebRequest.getUserAgentString();
    // The stream URL also serves as the content id passed to the builder.
    String contentId = video.getUrl();
    return new HlsRendererBuilder(this, userAgent, video.getUrl(), contentId);
  }

  public Handler getMainHandler() {
    return mMainHandler;
  }

  @Override
  public PlayerStates status() {
    return mState;
  }

  @Override
  public View setup(BaseAioVideo video) {
    RendererBuilder rendererBuilder = getRendererBuilder(video);
    // Built on the main looper, so the handler from getMainHandler posts to the UI thread.
    mMainHandler = new Handler(getContext().getMainLooper());

    // Two renderer slots, matching the video and audio renderers passed to prepare in onRenderers.
    mExoPlayer = ExoPlayer.Factory.newInstance(2);
    mPlayerControl = new PlayerControl(mExoPlayer);

    mVideoSurfaceView = new VideoSurfaceView(getContext());
    mVideoSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        // One of the two triggers for starting playback; it returns early if the renderers have
        // not arrived yet.
        maybeStartPlayback();
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
      }
    });

    mRendererBuilderCallback = new RendererBuilderCallback();
    // Renderers may come back during this call or later, and playback waits for the surface either
    // way, so the view can be returned now.
    rendererBuilder.buildRenderers(mRendererBuilderCallback);

    return mVideoSurfaceView;
  }

  @Override
  public void tearDown() {
    Log.d(LOG_TAG, "Releasing ExoPlayer");
    // Renderers still being built are dropped when they arrive, so a released player never starts.
    mRendererBuilderCallback = null;
    // Clearing it stops a later surfaceCreated from sending a surface to the released player.
    mVideoRenderer = null;
    mExoPlayer.release();
  }

  @Override
  public boolean showControls() {
    return true;
  }

  @Override
  public void pause() {
    super.pause();
    mState = PlayerStates.PAUSED;
    mPlayerControl.pause();
    // A listener must already be set through setOnVideoEventListener, because it is called here
    // without a null check.
    getOnVideoEventListener().onVideoPause();
  }

  @Override
  public void play() {
    super.play();
    mState = PlayerStates.PLAYING;
    // ExoPlayer begins once it is prepared and buffered, but onVideoStart is reported right away,
    // before any frame is shown.
    mExoPlayer.setPlayWhenReady(true);
    getOnVideoEventListener().onVideoStart();
  }

  @Override
  public void seekByTime(int seconds) {
    super.seekByTime(seconds);
    // For example, 210 s becomes 210,000 ms for seekTo.
    int millis = seconds * 1000;
    mPlayerControl.seekTo(millis);
  }

  @Override
  public void stop() {
    super.stop();
    mState = PlayerStates.STOPPED;
    mExoPlayer.stop();
  }

  @Override
  public void seek(int to) {
    super.seek(to);
    int duration = mPlayerControl.getDuration();
    if (mPlayerControl.getDuration() > 0) {
      // Percent of the millisecond duration: 25 on a 200,000 ms video seeks to 0.25 × 200,000 =
      // 50,000 ms; nothing happens while the duration is not positive.
      int seekToDuration = (int) (((float) to / 100) * duration);
      mPlayerControl.seekTo(seekToDuration);
    }
  }

  private void maybeStartPlayback() {
    Surface surface = mVideoSurfaceView.getHolder().getSurface();
    // Needs both renderers and a valid surface; only the second of onRenderers and surfaceCreated
    // gets past this check.
    if (mVideoRenderer == null || surface == null || !surface.isValid()) return;
    // Hands the surface to the video renderer through ExoPlayer's message queue.
    mExoPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    // Cleared so a later surface callback does not start playback a second time.
    mVideoRenderer = null;

    // Added once per successful start, because mVideoRenderer was cleared above.
    mExoPlayer.addListener(new ExoPlayer.Listener() {
      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Check the duration is being set and report it if it has been set.
        if (getDuration() > 0) {
          // Fires on every state change once the duration is known, so listeners may receive it
          // many times.
          getOnVideoEventListener().onVideoDurationChange();
        }
        if (playbackState == ExoPlayer.STATE_ENDED) {
          getOnVideoEventListener().onVideoComplete();
        }
      }

      @Override
      public void onPlayWhenReadyCommitted() {
      }

      @Override
      public void onPlayerError(ExoPlaybackException e) {
        // Playback errors are only logged; the listener receives onVideoError only when building
        // renderers fails.
        Log.e(LOG_TAG, "onPlayerError", e);
      }
    });

    play();
  }

  private void onRenderers(RendererBuilderCallback callback, MediaCodecVideoTrackRenderer videoRenderers,
                           MediaCodecAudioTrackRenderer audioRenderer) {
    // Results from an old or torn-down request are dropped here.
    if (mRendererBuilderCallback != callback) {
      return;
    }

    // Clearing it turns any repeated delivery on this callback into a no-op.
    mRendererBuilderCallback = null;
    mVideoRenderer = videoRenderers;
    // The player is prepared now; if the surface is still missing, surfaceCreated finishes the
    // start.
    mExoPlayer.prepare(videoRenderers, audioRenderer);
    maybeStartPlayback();
  }

  private void onRenderersError(RendererBuilderCallback callback, Exception e) {
    if (mRendererBuilderCallback != callback) {
      return;
    }
    Log.e(LOG_TAG, "onRenderersError", e);
    getOnVideoEventListener().onVideoError();
  }

  /**
   * Builds renderers for playback.
   */
  public interface RendererBuilder {
    /**
     * Builds renderers for playback.
     *
     * @param callback A callback to receive the built renderers.
     */
    void buildRenderers(RendererBuilderCallback callback);
  }

  /**
   * A callback to receive a built list of renderers.
   */
  final class RendererBuilderCallback {

    /**
     * Passes this instance along so the adapter can tell whether it is still the current request.
     */
    public void onRenderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
      ExoPlayerAdapter.this.onRenderers(this, videoRenderer, audioRenderer);
    }

    public void onRenderersError(Exception e) {
      ExoPlayerAdapter.this.onRenderersError(this, e);
    }

  }

}
