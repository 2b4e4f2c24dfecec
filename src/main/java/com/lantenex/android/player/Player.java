/*
 * Wraps a video view in a FrameLayout and exposes it through the MediaController playback-control
 * contract. Playback calls are forwarded to the view. The view's prepare, info, completion and
 * error callbacks become calls on the registered Listener objects. After prepare, an optional
 * stall detector polls the position every 1.25 s and reports changes in loading state; start,
 * pause, stop, completion and error start or cancel that detector's timer.
 */
package com.lantenex.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.concurrent.CopyOnWriteArrayList;

public class Player extends FrameLayout implements MediaController.MediaPlayerControl {
    public static final String TAG = "ADPlayer";
    /**
     * Static, so calling setLogEnabled on any instance turns logging on or off for every Player.
     */
    public static boolean loggingEnabled = true;
    /**
     * The last loading state the stall detector reported; a change is signalled only when this
     * value flips.
     */
    private boolean isBuffering;
    /**
     * The highest position the stall detector has seen; it is reset to 0 on each prepare so a new
     * source starts fresh.
     */
    private int lastPos;
    private OnLoadingStateChangedListerner mLoadingStateChangeListener;
    private boolean prepared;
    /**
     * Null until prepare creates it with a loading listener present, and null again after stop,
     * completion or error. Pause only cancels it, which leaves it in place for start to restart.
     */
    private CountDownTimer secondsTimer;
    private ADVideoView videoView;
    /**
     * Copy-on-write lets a listener add or remove listeners during a callback without disturbing
     * the dispatch loop in progress.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (Player.loggingEnabled) {
                Log.d(Player.TAG, "onPrepared");
            }
            Player.this.prepared = true;
            Player.this.lastPos = 0;
            if (Player.this.mLoadingStateChangeListener != null) {
                // The stall detector starts only if a loading listener exists at prepare time.
                Player.this.checkLoading();
            }
            mp.setOnBufferingUpdateListener(Player.this.bufferingUpdateListener);
        }
    };
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // handled becomes true only when at least one listener is called for code 701 or 702;
            // any other code, or an empty list, returns false.
            boolean handled = false;
            switch (what) {
                case 701:
                    for (Listener l : Player.this.listeners) {
                        l.onBufferingStart();
                        handled = true;
                    }
                    break;
                case 702:
                    for (Listener l : Player.this.listeners) {
                        l.onBufferingEnd();
                        handled = true;
                    }
                    break;
            }
            return handled;
        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (Player.loggingEnabled) {
                Log.d(Player.TAG, "onBufferingUpdate: " + percent);
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Cancelling and nulling the timer means a later start() cannot revive the stall
            // detector for a source that has finished.
            if (Player.this.secondsTimer != null) {
                Player.this.secondsTimer.cancel();
                Player.this.secondsTimer = null;
            }
            for (Listener l : Player.this.listeners) {
                l.onCompletion();
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returns true only if at least one listener received onError; the timer is dropped
            // first, so the stall detector stops in every case.
            boolean handled = false;
            if (Player.this.secondsTimer != null) {
                Player.this.secondsTimer.cancel();
                Player.this.secondsTimer = null;
            }
            for (Listener l : Player.this.listeners) {
                l.onError();
                handled = true;
            }
            return handled;
        }
    };

    public interface ADBufferingUpdateListener {
        void onUpdate(MediaPlayer mediaPlayer, int percent);
    }

    private interface OnLoadingStateChangedListerner {
        void onLoadingStateChanged(boolean isLoading);
    }

    public interface Listener {
        void onBufferingEnd();

        void onBufferingStart();

        void onCompletion();

        void onError();
    }

    public Player(Context context) {
        super(context);
        init();
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Player(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public boolean removeListener(Listener listener) {
        return this.listeners.remove(listener);
    }

    public void removeAllListener() {
        this.listeners.clear();
    }

    private void init() {
        this.prepared = false;
        this.videoView = new ADVideoView(getContext());
        // The video view fills the Player and is centred; the four callbacks are wired once here
        // and are shared by every source set later.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;
        addView(this.videoView, params);
        this.videoView.setOnPreparedListener(this.preparedListener);
        this.videoView.setOnCompletionListener(this.completionListener);
        this.videoView.setOnErrorListener(this.errorListener);
        this.videoView.setOnInfoListener(this.infoListener);
    }

    public void setUri(Uri uri) {
        // Does not reset the prepared flag or the stall detector; the prepared callback for the
        // new source resets lastPos.
        this.videoView.setVideoURI(uri);
    }

    public void setLogEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    private void setOnLoadingStateChangeListener(OnLoadingStateChangedListerner listener) {
        this.mLoadingStateChangeListener = listener;
    }

    public void setOnADBufferingListener(ADBufferingUpdateListener listener) {
        this.videoView.setADBufferingUpdateListener(listener);
    }

    @Override
    public void start() {
        if (loggingEnabled) {
            Log.d(TAG, "start");
        }
        this.videoView.start();
        // CountDownTimer.start restarts the full 100 s countdown, so resuming after a pause begins
        // a fresh cycle rather than continuing the old one.
        if (this.secondsTimer != null) {
            this.secondsTimer.start();
        }
    }

    @Override
    public void pause() {
        if (loggingEnabled) {
            Log.d(TAG, "pause");
        }
        this.videoView.pause();
        // Cancelled but kept, so the next start() can restart it.
        if (this.secondsTimer != null) {
            this.secondsTimer.cancel();
        }
    }

    @Override
    public void seekTo(int position) {
        if (loggingEnabled) {
            Log.d(TAG, "seek: " + position);
        }
        this.videoView.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return this.videoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return this.videoView.getBufferPercentage();
    }

    @Override
    public int getAudioSessionId() {
        return this.videoView.getAudioSessionId();
    }

    /**
     * All three capability checks return true unconditionally, so a MediaController always offers
     * pause and both seek directions.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    public void stop() {
        if (loggingEnabled) {
            Log.d(TAG, "stop");
        }
        this.videoView.stopPlayback();
        if (this.secondsTimer != null) {
            this.secondsTimer.cancel();
            this.secondsTimer = null;
        }
        // Clearing the loading listener means a later prepare skips checkLoading unless a new
        // listener is set.
        this.mLoadingStateChangeListener = null;
    }

    @Override
    public int getDuration() {
        return this.videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return this.videoView.getCurrentPosition();
    }

    public void setMediaController(MediaController controller) {
        this.videoView.setMediaController(controller);
    }

    // Detects stalls by checking whether the playback position advances between ticks.
    private void checkLoading() {
        // Counts down 100 s in 1.25 s ticks, about 80 per cycle. Example: lastPos is 5000 and a
        // tick reads 6200 while playing, so lastPos becomes 6200 and a buffering state flips to
        // false. If the next tick reads 6200 again, the position is stuck and isBuffering flips to
        // true. Ticks while playback is not running change nothing.
        this.secondsTimer = new CountDownTimer(100000, 1250) {
            @Override
            public void onTick(long l) {
                if (Player.this.videoView.isPlaying()) {
                    int pos = Player.this.videoView.getCurrentPosition();
                    if (pos > Player.this.lastPos) {
                        Player.this.lastPos = pos;
                        if (Player.this.isBuffering) {
                            Player.this.isBuffering = false;
                            if (Player.this.mLoadingStateChangeListener != null) {
                                Player.this.mLoadingStateChangeListener.onLoadingStateChanged(Player.this.isBuffering);
                            }
                        }
                    } else {
                        // A stuck position equal to the duration means playback reached the end,
                        // so the countdown stops; the buffering flag is still set to true on that
                        // tick.
                        if (pos == Player.this.getDuration()) {
                            cancel();
                        }
                        if (!Player.this.isBuffering) {
                            Player.this.isBuffering = true;
                            if (Player.this.mLoadingStateChangeListener != null) {
                                Player.this.mLoadingStateChangeListener.onLoadingStateChanged(Player.this.isBuffering);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Inside the anonymous timer, this start() resolves to CountDownTimer.start and
                // not Player.start, so the countdown restarts itself every 100 s until it is
                // cancelled.
                start();
            }
        }.start();
    }
}
