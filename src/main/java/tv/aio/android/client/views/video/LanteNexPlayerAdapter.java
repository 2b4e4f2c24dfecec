/*
 * Wraps the LanteNex Player view as a BasePlayerAdapter. setup creates the player for the video
 * URL, forwards its buffering, completion and error callbacks to the OnVideoEventListener, and
 * starts playback at once before returning the player as the view. Times are converted between the
 * player's milliseconds and whole seconds, and mState follows the last play, pause or stop call.
 */
package tv.aio.android.client.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.lantenex.android.player.Player;

import tv.aio.android.client.model.BaseAioVideo;

/**
 * Adapter for handling the LanteNex player
 */
@TargetApi(16)
public class LanteNexPlayerAdapter extends BasePlayerAdapter {

  // Minimum version of Android this player can be used on
  public static final int MINIMUM_ANDROID_VERSION = 16;

  private final String LOG_TAG = LanteNexPlayerAdapter.class.getSimpleName();

  private Player mLanteNexPlayer;

  protected PlayerStates mState;

  public LanteNexPlayerAdapter(Context context) {
    super(context);
  }

  @Override
  public int getCurrentTime() {
    return mLanteNexPlayer.getCurrentPosition() / 1000;
  }

  @Override
  public int getDuration() {
    return mLanteNexPlayer.getDuration() / 1000;
  }

  @Override
  public PlayerStates status() {
    return mState;
  }


  @Override
  public View setup(BaseAioVideo video) {
    mLanteNexPlayer = new Player(getContext());
    mLanteNexPlayer.setUri(Uri.parse(video.getUrl()));
    mLanteNexPlayer.addListener(new Player.Listener() {
      @Override
      public void onBufferingStart() {
        getOnVideoEventListener().onVideoBuffer();
      }

      @Override
      public void onBufferingEnd() {
        // The end of buffering is reported as a start, the same event that play sends.
        getOnVideoEventListener().onVideoStart();
      }

      @Override
      public void onCompletion() {
        getOnVideoEventListener().onVideoComplete();
      }

      @Override
      public void onError() {
        getOnVideoEventListener().onVideoError();
      }
    });
    // The event listener must already be set, because play reports onVideoStart immediately.
    play();

    return mLanteNexPlayer;
  }

  @Override
  public void tearDown() {
    // The null check lets tearDown run before setup without touching a player.
    if (mLanteNexPlayer != null) {
      mState = PlayerStates.STOPPED;
      mLanteNexPlayer.stop();
    }
  }

  @Override
  public boolean showControls() {
    // Every call also reports a duration change, so asking whether to show controls refreshes the
    // listener's duration.
    getOnVideoEventListener().onVideoDurationChange();
    return true;
  }

  @Override
  public void pause() {
    super.pause();
    mState = PlayerStates.PAUSED;
    mLanteNexPlayer.pause();
    getOnVideoEventListener().onVideoPause();
  }

  @Override
  public void play() {
    super.play();
    mState = PlayerStates.PLAYING;
    mLanteNexPlayer.start();
    getOnVideoEventListener().onVideoStart();
  }

  @Override
  public void seekByTime(int seconds) {
    super.seekByTime(seconds);
    int millis = seconds * 1000;
    mLanteNexPlayer.seekTo(millis);
  }

  @Override
  public void stop() {
    super.stop();
    mState = PlayerStates.STOPPED;
    mLanteNexPlayer.stop();
  }

  @Override
  public void seek(int percent) {
    super.seek(percent);
    int duration = getDuration();
    if (duration > 0) {
      // Percent of the duration in seconds, which seekByTime then converts to ms: 50 on a 300 s
      // video gives 150 s, that is 150,000 ms; this is skipped while the duration is not positive.
      int seekTo = (int) (((float) percent / 100) * duration);
      seekByTime(seekTo);
    }
  }
}
