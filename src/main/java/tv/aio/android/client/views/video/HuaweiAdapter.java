/*
 * Plays the HDMI input through a VideoView by pointing it at a fixed hdmi URI and reacting to
 * MediaPlayer callbacks. setup creates the view once and registers this adapter as its prepared,
 * completion and error listener. When the player is prepared, onPrepared installs an info listener
 * and calls play, so playback starts without an outside call. The player state field is set to
 * PLAYING in play and to STOPPED in stop, onError and onCompletion, and stays null until one of
 * those runs.
 */
package tv.aio.android.client.views.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import tv.aio.android.client.model.BaseAioVideo;

public class HuaweiAdapter extends DeviceAdapter implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
    private static final String HDMI_URL = "hdmi://localhost?port=1";
    private static final String MANUFACTURER_NAME = "HUAWEI";
    private VideoView mVideoView;
    private BasePlayerAdapter.PlayerStates mPlayerState;

    public HuaweiAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable() {
        PackageManager packageManager = getContext().getPackageManager();
        // The null checks come first so the short-circuit stops before equals or hasSystemFeature
        // can be called on null; the manufacturer match is exact and case-sensitive.
        return
            Build.MANUFACTURER != null
                && Build.MANUFACTURER.equals(MANUFACTURER_NAME)
                && packageManager != null
                    /*
                     * Not sure if this will work on all Huawei/HiSilicon devices. It
                     * should, even if not all Huawei devices run Android TV.
                     */
                    && packageManager.hasSystemFeature("com.google.android.tv");
    }

    @Override
    public View setup(BaseAioVideo baseAioVideo) {
        // The view is created once and reused, so a later setup re-points the same view at the URI
        // and registers the listeners again.
        if (mVideoView == null) {
            mVideoView = new VideoView(getContext());
        }

        mVideoView.setVideoURI(Uri.parse(HDMI_URL));
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        return mVideoView;
    }

    @Override
    public BasePlayerAdapter.PlayerStates status() {
        return mPlayerState;
    }

    @Override
    public void tearDown() {
        // stop only calls stopPlayback while playing, so it is called again here unconditionally
        // to end playback that is prepared but paused or not yet started.
        stop();
        mVideoView.stopPlayback();
    }

    @Override
    public void play() {
        // setup must have run first, since mVideoView is used without a null check.
        mVideoView.start();
        mPlayerState = BasePlayerAdapter.PlayerStates.PLAYING;
        getOnVideoEventListener().onVideoStart();
    }


    /**
     * Stops the player if we are playing, otherwise does nothing.
     */
    @Override
    public void stop() {
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mPlayerState = BasePlayerAdapter.PlayerStates.STOPPED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch(what) {
                    // Both rendering start and buffering end are reported as a start, so
                    // onVideoStart can fire again after the call made in play.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        getOnVideoEventListener().onVideoStart();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        getOnVideoEventListener().onVideoBuffer();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        /*
            Check if the amount of time has changed and what not.
         */
        getOnVideoEventListener().onVideoDurationChange();
        play();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A code of 0 changes neither the state nor the listener, but returning true still marks
        // the error as handled, so VideoView neither shows its own error dialog nor calls
        // onCompletion.
        if (what != 0) {
            mPlayerState = BasePlayerAdapter.PlayerStates.STOPPED;
            getOnVideoEventListener().onVideoError();
        }
        return true;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerState = BasePlayerAdapter.PlayerStates.STOPPED;
        getOnVideoEventListener().onVideoComplete();
    }

}
