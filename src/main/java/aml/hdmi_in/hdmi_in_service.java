/*
 * Keeps the HDMI input on screen while the service lives. onCreate initialises the native layer,
 * switches the display to HDMI and starts a handler loop that calls handle_audio every 20 ms.
 * onDestroy stops the loop and returns the display to Android. It cannot be bound.
 */
package aml.hdmi_in;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class hdmi_in_service extends Service {
    private static final String TAG = "hdmi_in_service";
    private Handler mHandler;
    /**
     * Null until onCreate; the handler loop and onDestroy both depend on onCreate having set it.
     */
    hdmi_in_api hdmi_api = null;

    static {
        System.loadLibrary("aml_hdmi_in_hdmi_in_api");
    }

    // Re-posts itself every 20 ms to keep the native audio handling running.
    private class AudioHandler extends Handler {
        private final int id;

        private AudioHandler() {
            this.id = 1118755;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages carrying this id run the audio step. Each run re-posts the same id, so
            // one message stays queued and the loop continues until it is removed.
            if (msg.what == this.id) {
                Log.i(hdmi_in_service.TAG, ">>>>>handleMessage");
                hdmi_in_service.this.hdmi_api.handle_audio();
                hdmi_in_service.this.mHandler.sendEmptyMessageDelayed(1118755, 20L);
                return;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, ">>>>>onCreate");
        this.hdmi_api = new hdmi_in_api();
        this.hdmi_api.init();
        // Created in onCreate on the main thread, so the handler binds to the main looper and its
        // ticks run only after onCreate returns.
        this.mHandler = new AudioHandler();
        this.mHandler.sendEmptyMessageDelayed(1118755, 20L);
        this.hdmi_api.display_hdmi();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removing the pending id first ends the self-reposting loop, so no handle_audio call
        // follows the switch back to Android.
        this.mHandler.removeMessages(1118755);
        this.hdmi_api.display_android();
        super.onDestroy();
    }
}
