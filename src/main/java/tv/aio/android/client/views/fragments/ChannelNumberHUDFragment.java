/*
 * Collects digit key presses into a channel number, shows them in an overlay, and reports the
 * number to the host activity. It reports either when the centre button is pressed or when three
 * seconds pass without a new digit. onCreate builds the digit buffer, the handler and the timeout
 * task that handleInput and onDestroy share. The listener is the host activity, set in onAttach
 * only when it implements the nested interface. Each accepted digit restarts the timeout, and each
 * reporting path hides the overlay and starts a fresh buffer.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.BaseGridActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;

public class ChannelNumberHUDFragment extends Fragment {
    private static final String LOG_TAG = ChannelNumberHUDFragment.class.getSimpleName();
    /**
     * Delay in milliseconds (3000) after the last accepted digit before the timeout task hides the
     * overlay and reports the number.
     */
    private static final int TIMEOUT = 3 * 1000;
    private ChannelNumberHUDEventListener mChannelNumberHUDEventListener;
    private Handler mHandler;
    private Runnable mTimeoutRunnable;
    private StringBuilder mStringBuilder;

    public interface ChannelNumberHUDEventListener {
        void onChannelNumberEntered(Integer channelNumber);
        void onChannelNumberHUDHidden(Integer channelNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStringBuilder(new StringBuilder());
        setHandler(new Handler());
        // Hides the overlay first, then reports only when digits were collected, so a timeout
        // after the buffer was already used just hides the view again; parsing drops leading
        // zeros, so "007" is reported as 7.
        setRunnable(new Runnable() {
            public void run() {
                hideChannelHUD();

                if (getStringBuilder().length() > 0) {
                    getChannelNumberHUDEventListener().onChannelNumberHUDHidden(Integer.parseInt(getStringBuilder().toString()));
                    setStringBuilder(new StringBuilder());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_number_hud, container, false);
        // Starts hidden and is shown only once the first digit is accepted.
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface leaves the listener null.
        if (activity instanceof ChannelNumberHUDEventListener) {
            setChannelNumberHUDEventListener((ChannelNumberHUDEventListener)activity);
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending timeout so it cannot run after the fragment is destroyed.
        getHandler().removeCallbacks(getRunnable());
        super.onDestroy();
    }

    public void handleInput(int keyCode) {
        Log.i(LOG_TAG, "handleInput");
        // An empty key marks input that adds no digit; only the digit cases assign it.
        String key = "";

        switch (keyCode) {
            // Top-row and numeric-keypad keys map to the same digit.
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                key = "0";
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                key = "1";
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                key = "2";
                break;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                key = "3";
                break;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                key = "4";
                break;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                key = "5";
                break;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                key = "6";
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                key = "7";
                break;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                key = "8";
                break;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                key = "9";
                break;
            // Centre commits the buffer at once and does nothing when it is empty; key stays
            // empty, so the append block below is skipped. The pending timeout is not removed, but
            // when it fires the buffer is empty and it only hides the view.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (getStringBuilder().length() > 0) {
                    hideChannelHUD();
                    getChannelNumberHUDEventListener().onChannelNumberEntered(Integer.parseInt(getStringBuilder().toString()));
                    setStringBuilder(new StringBuilder());
                }
        }

        // A digit is kept only while the buffer is shorter than the maximum length and the view
        // exists; with a maximum of 3 and buffer "12", pressing 5 gives "125" and a fourth digit
        // is dropped without restarting the timeout. The reset comes first, so each kept digit
        // gives a full three seconds.
        if (!key.equals("") && getStringBuilder().length() < BaseGridActivity.getMaxChannelLength() && getView() != null) {
            resetTimeout();
            getStringBuilder().append(key);
            ViewHelper.setTextViewText(R.id.txt_channel_number, getStringBuilder().toString(), getView());
            showChannelHUD();
        }
    }

    private void showChannelHUD() {
        Log.i(LOG_TAG, "showChannelHUD");
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txt_channel_number).requestFocus();
        }
    }

    private void hideChannelHUD() {
        Log.i(LOG_TAG, "hideChannelHUD");
        if (getView() != null) {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    private void resetTimeout() {
        // Removing before posting keeps at most one timeout queued, so earlier digits cannot end
        // entry early.
        getHandler().removeCallbacks(getRunnable());
        getHandler().postDelayed(getRunnable(), TIMEOUT);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Runnable getRunnable() {
        return mTimeoutRunnable;
    }

    public void setRunnable(Runnable timeoutRunnable) {
        mTimeoutRunnable = timeoutRunnable;
    }

    public StringBuilder getStringBuilder() {
        // Created on demand so callers never get null, even before onCreate.
        if (mStringBuilder == null) {
            mStringBuilder = new StringBuilder();
        }
        return mStringBuilder;
    }

    public void setStringBuilder(StringBuilder stringBuilder) {
        mStringBuilder = stringBuilder;
    }

    public ChannelNumberHUDEventListener getChannelNumberHUDEventListener() {
        return mChannelNumberHUDEventListener;
    }

    public void setChannelNumberHUDEventListener(ChannelNumberHUDEventListener channelNumberHUDEventListener) {
        mChannelNumberHUDEventListener = channelNumberHUDEventListener;
    }
}
