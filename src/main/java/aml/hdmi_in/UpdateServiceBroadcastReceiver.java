/*
 * Routes broadcasts to native HDMI input calls. At boot it initialises the native layer and starts
 * a repeating audio-handling loop. The HDMI-in and TV-off actions switch the display to HDMI and
 * cycle audio off then on. HDMI-out switches back to the Android display and then sends a
 * companion broadcast; HDMI-in sends its companion broadcast before switching.
 */
package aml.hdmi_in;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateServiceBroadcastReceiver extends BroadcastReceiver {
    private static final String BOOT = "android.intent.action.BOOT_COMPLETED";
    private static final String HDMI_IN = "com.geniatech.hdmi_in";
    public static final String HDMI_IN_COMCAST = "com.geniatech.comcast.hdmi_in";
    private static final String HDMI_OUT = "com.geniatech.hdmi_out";
    public static final String HDMI_OUT_COMCAST = "com.geniatech.comcast.hdmi_out";
    public static final String TV_OFF_DONE = "com.geniatech.comcast.tv_off";
    private static boolean mReceivFlag = false;
    hdmi_in_api hdmi_api = new hdmi_in_api();

    static {
        // Loaded during class initialisation so the native methods of hdmi_in_api can link before
        // onReceive first calls them.
        System.loadLibrary("aml_hdmi_in_hdmi_in_api");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("HDMI", "action = " + action);
        // The four checks are separate ifs, but each compares against a distinct constant, so at
        // most one branch runs for a given intent.
        if (BOOT.equals(action)) {
            this.hdmi_api.init();
            startAudioHandleTimer();
        }
        if (HDMI_IN.equals(action)) {
            context.sendBroadcast(new Intent(HDMI_IN_COMCAST));
            // Audio is disabled and then re-enabled, with handle_audio run after each change,
            // before the display moves to HDMI.
            this.hdmi_api.enable_audio(0);
            this.hdmi_api.handle_audio();
            this.hdmi_api.enable_audio(1);
            this.hdmi_api.handle_audio();
            this.hdmi_api.display_hdmi();
        }
        if (HDMI_OUT.equals(action)) {
            this.hdmi_api.display_android();
            try {
                // Blocks the receiving thread for 100 ms after the display switch; an interrupt is
                // swallowed and the companion broadcast still goes out.
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            context.sendBroadcast(new Intent(HDMI_OUT_COMCAST));
        }
        if (TV_OFF_DONE.equals(action)) {
            // The same native steps as HDMI_IN, but with the display switched first and no
            // companion broadcast.
            this.hdmi_api.display_hdmi();
            this.hdmi_api.enable_audio(0);
            this.hdmi_api.handle_audio();
            this.hdmi_api.enable_audio(1);
            this.hdmi_api.handle_audio();
        }
    }

    // Polls the native audio handling every 20 ms on the receiver's thread.
    public void startAudioHandleTimer() {
        Handler mAudioHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                UpdateServiceBroadcastReceiver.this.hdmi_api.handle_audio();
                super.handleMessage(msg);
            }
        };
        Timer mAudioTimer = new Timer();
        // The Timer thread never calls native code; it only posts a what=0 message, starting
        // immediately and repeating every 20 ms. The Timer and Handler are locals, so nothing here
        // can cancel the loop, and each BOOT broadcast starts another one.
        mAudioTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                mAudioHandler.sendMessage(message);
            }
        }, 0L, 20L);
    }
}
