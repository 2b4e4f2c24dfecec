package tv.aio.android.client.views.video;

import aml.hdmi_in.hdmi_in_api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import tv.aio.android.client.R;
import tv.aio.android.client.model.BaseAioVideo;

/**
 * Geniatech based HDMI pass through adapter
 */
public class GeniatechAdapter extends DeviceAdapter {
    /**
     * Static, so one lock is shared by every instance. tryLock lets a timer thread skip a tick
     * instead of blocking while another thread is inside handle_audio.
     */
    private static final ReentrantLock mLock = new ReentrantLock();
    private static final String LOG_TAG = GeniatechAdapter.class.getSimpleName();
    private Timer mAudioTimer;
    private hdmi_in_api mHdmiApi;
    private BasePlayerAdapter.PlayerStates mPlayerState;
    private VideoView mVideoView;
    /**
     * Starts at 0, so the first contention is logged at once.
     */
    private long mLastHdmiAudioLockError;

    /**
     * Passed to setFormat in place of a PixelFormat constant, so the HDMI picture shows through
     * the surface.
     */
    public static final int VIDEO_HOLE = 0x101;

    /**
     * Indexes into the two-element array filled by getLocationInWindow.
     */
    private static final int X = 0;
    private static final int Y = 1;

    public GeniatechAdapter(Context context) {
        super(context);
    }

    @Override
    public View setup(BaseAioVideo aioVideo) {
        Log.i(LOG_TAG, "setup()");
        // The Context must be an Activity or this cast throws ClassCastException.
        final View container = ((Activity) getContext()).findViewById(R.id.container_video);
        setVideoView(new VideoView(getContext()));

        // The API is created and initialised only on the first call. The audio timer is started
        // when none is running. Later calls, such as the one from setFullScreen, reuse them.
        if (getHdmiApi() == null) {
            setHdmiApi(new hdmi_in_api());
            getHdmiApi().init();
        }
        if (mAudioTimer == null) {
            mAudioTimer = new Timer();
            // Start hdmi audio handler
            startAudioHandleTimer();
        }

        return setup(aioVideo, container);
    }

    /**
     * Needs getHdmiApi() and getVideoView() to be non-null. If the container has not been laid out
     * yet, its width and height are 0.
     */
    public View setup(BaseAioVideo aioVideo, View container) {
        Log.i(LOG_TAG, "setup()");
        // This receives callbacks for the SurfaceHolder of VideoView
        getVideoView().getHolder().addCallback(mSHCallback);

        // Use the video hole format so the HDMI picture shows through
        getVideoView().getHolder().setFormat(VIDEO_HOLE);

        // Later layout changes move the video window through setVideoWindow.
        getVideoView().addOnLayoutChangeListener(getLayoutChangeListener());
        int[] clientXY = new int[2];
        container.getLocationInWindow(clientXY);
        int clientWidth = container.getWidth();
        int clientHeight = container.getHeight();

        // Takes x, y, width and height. For example, a container at (100, 50) sized 640x360 gives
        // display_pip(100, 50, 640, 360).
        getHdmiApi().display_pip(clientXY[X], clientXY[Y], clientWidth, clientHeight);
        // FIXME : add callback to set playerState right
        mPlayerState = BasePlayerAdapter.PlayerStates.PLAYING;
        return getVideoView();
    }

    @Override
    public BasePlayerAdapter.PlayerStates status() {
        return mPlayerState;
    }

    private View.OnLayoutChangeListener getLayoutChangeListener() {
        Log.i(LOG_TAG, "getLayoutChangeListener()");
        return new View.OnLayoutChangeListener() {
            private int[] location = new int[2];
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The array is reused on every layout pass instead of being allocated each time.
                view.getLocationInWindow(location);

                setVideoWindow(location[0],
                        location[1],
                        right - left,
                        bottom - top);
            }
        };
    }

    @Override
    public boolean setFullScreen(boolean fullScreen) {
        // Without an initialised API nothing changes, but true is still returned.
        if (getHdmiApi() != null) {
            if (fullScreen) {
                getHdmiApi().display_hdmi();
            } else {
                getHdmiApi().display_android();
                // run setup again so the HDMI window returns to PIP mode
                setup(null);
            }
        }
        return true;
    }

    @Override
    public boolean canControlAudioVolume() {
        // hdmi audio plays through system amixer
        return false;
    }

    /**
     * Writes two corner points rather than a size. x=100, y=50, width=640, height=360 writes " 100
     * 50 740 410", with a leading space. Returns 1 whenever the file exists, even if the write
     * failed, and 0 otherwise.
     */
    private int setVideoWindow(int x, int y, int width, int height) {
        int enable = 0;
        File OutputFile = new File("/sys/class/video/axis");

        /*
         * modify video display axis
         */
        if (!OutputFile.exists()) {
            enable = 0;
        } else {
            try {
                String view = "";
                view += " " + x;
                view += " " + y;
                view += " " + (x + width);
                view += " " + (y + height);

                // Closed in finally so the file is released even if write throws.
                BufferedWriter out = new BufferedWriter(new FileWriter("/sys/class/video/axis"), 32);
                try {
                    out.write(view);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException when write " + OutputFile);
            }
            enable = 1;
        }
        return enable;
    }

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        // This is called when the size of the surface changes.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        // Called immediately after the surface is first created.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initSurface(holder);
        }

        // Called immediately before a surface is being destroyed.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // do nothing
        }

        private void initSurface(SurfaceHolder holder) {
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not valid. In that case nothing
                // is posted.
                c = holder.lockCanvas();
            } finally {
                if (c != null) {
                    //Don't draw anything here, it breaks the alpha channel and the hole doesn't show
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    };

    private void startAudioHandleTimer() {
        // Runs every 20 ms with no initial delay on the Timer's single thread until tearDown
        // cancels it. One Timer runs its tasks one at a time, so contention can only come from
        // another thread holding the static lock.
        mAudioTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mLock.tryLock()) {
                    try {
                        getHdmiApi().handle_audio();
                    } finally {
                        mLock.unlock();
                    }
                } else {
                    long now = System.currentTimeMillis();
                    // Log at most once per second

                    if ((now - mLastHdmiAudioLockError) > 1000) {
                        mLastHdmiAudioLockError = now;
                        Log.e(LOG_TAG, "HDMI handle_audio is " +
                                "being called by multiple threads at the same time");
                    }
                }
            }
        }, 0, 20);
        Log.i(LOG_TAG, "startAudioHandleTimer()");

        //set flag to to enable sound, if this is not set, the build-in setup
        //activity will have silent sound, because control-all-voice is used to re-mute
        //android sound
        SystemProperties.set("mbx.hdmiin.audio", "true");
        getHdmiApi().enable_audio(1); // audio is always enabled
    }

    @Override
    public void play() {
        // pass through needs no play function as it starts automatically
        getOnVideoEventListener().onVideoStart();
    }

    @Override
    public void tearDown() {
        Log.i(LOG_TAG, "tearDown()");
        final Activity activity = (Activity) getContext();
        // This work is queued on the UI thread and may run after the lines below. display_android
        // and the timer cancel can therefore happen before the view is released. After this the
        // view is null until setup creates a new one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getHdmiApi().enable_audio(0);
                SystemProperties.set("mbx.hdmiin.audio", "false");
                getVideoView().getHolder().removeCallback(mSHCallback);
                // restore an opaque surface format
                getVideoView().getHolder().setFormat(PixelFormat.OPAQUE);
                //set a new view for the next run, old view is dead...
                setVideoView(null);
            }
        });

        getHdmiApi().display_android();
        // A cancelled Timer cannot be scheduled again, which is why setup creates a fresh one. A
        // run already in progress still finishes.
        mAudioTimer.cancel();
        mAudioTimer.purge();
        mAudioTimer = null;
        mPlayerState = BasePlayerAdapter.PlayerStates.STOPPED;
    }

    @Override
    public boolean isAvailable() {
        // Uses a separate instance. Only UnsatisfiedLinkError, which occurs when the native
        // library did not load, gives false; other exceptions propagate.
        boolean isFound = true;
        try {
            hdmi_in_api hdmiApi = new hdmi_in_api();
            hdmiApi.init();
        } catch (UnsatisfiedLinkError e) {
            isFound = false;
            Log.e(LOG_TAG, "Amlogic hdmi pass through failed to load");
        }
        return isFound;
    }
    public hdmi_in_api getHdmiApi() {
        return mHdmiApi;
    }

    public void setHdmiApi(hdmi_in_api hdmiApi) {
        this.mHdmiApi = hdmiApi;
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public void setVideoView(VideoView surfaceView) {
        this.mVideoView = surfaceView;
    }

    static {
        // Runs once, when the class loads. The failure is only logged so that the class still
        // loads and isAvailable can report false. The name resolves to
        // libaml_hdmi_in_hdmi_in_api.so.
        try {
            System.loadLibrary("aml_hdmi_in_" + "hdmi_in_api");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(LOG_TAG, "Unable to load amlogic pass through lib.");
        }
    }
}
