/*
 * Turns Android key codes and channel-number strings into stored IR code strings and sends them
 * through an IR transmitter on a dedicated background thread. One shared instance keeps an
 * in-memory string for each supported key: ten digits, four directions, OK, and channel up and
 * down. These strings are filled by the per-key setters or by setKeyMappingsFromHashMap. blastCode
 * builds a batch of codes on the calling thread, replaces the shared pending queue under a lock
 * and reposts a single runnable. That runnable, on the handler thread, takes the queue and
 * transmits it with pauses between codes. Only the box model string goes through
 * SharedPreferencesHelper; the key codes live only in fields.
 */
package tv.aio.android.client.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import tv.aio.android.client.model.helper.enums.KeyMappings;
import tv.aio.ir.IrTransmitterInterface;

/**
 * Instances are created only through getInstance, so all callers share one key table, one pending
 * queue and one handler thread.
 */
public class IRBlastingHelper {
    private static final String LOG_TAG = IRBlastingHelper.class.getSimpleName();

    /**
     * Preference key under which getBoxModel and setBoxModel read and write the box model string.
     */
    private static final String BOX_MODEL = "tv.aio.android.client.IR_BLAST_BOX_MODEL";

    /**
     * Declared volatile so the unlocked read in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile IRBlastingHelper mIRBlastingHelper;

    /**
     * Guards mKeyQueue, which blastCode writes on caller threads and the runnable drains on the
     * handler thread.
     */
    private static final Object mReLock = new Object();

    private SharedPreferencesHelper mSPHelper;

    private IrTransmitterInterface mIrTransmitter;
    /**
     * Codes waiting for the next run of mBlasterRunnable. Each blastCode call replaces its
     * contents rather than appending to them.
     */
    private ArrayDeque<String> mKeyQueue;
    /**
     * Bound to the looper of the HandlerThread started in the constructor, so posted runs execute
     * one at a time, in posting order.
     */
    private Handler mHandler;
    private Runnable mBlasterRunnable;

    /**
     * Stored IR code strings, one per key. The empty string marks a key with no code. blastCode
     * and allCodesExist call isEmpty on each, so none may be null when those run.
     */
    private String mNum0;
    private String mNum1;
    private String mNum2;
    private String mNum3;
    private String mNum4;
    private String mNum5;
    private String mNum6;
    private String mNum7;
    private String mNum8;
    private String mNum9;
    private String mUp;
    private String mDown;
    private String mLeft;
    private String mRight;
    private String mOK;
    private String mChanUp;
    private String mChanDown;

    /**
     * Runs once per process through getInstance. Every key code starts empty, so a fresh instance
     * sends nothing until codes are set.
     */
    private IRBlastingHelper(Context context) {
        mSPHelper = new SharedPreferencesHelper(context);
        mIrTransmitter = AbstractDeviceFactory.getInstance().getIRTransmitter();
        mKeyQueue = new ArrayDeque<String>();
        removeAllCodes();
        // The thread is started and never quit here, so it and its looper stay alive as long as
        // the instance does.
        HandlerThread ht = new HandlerThread("BlastedThread");
        ht.start();
        setHandler(new Handler(ht.getLooper()));
        setRunnable(new Runnable() {
            @Override
            public void run() {
                ArrayDeque<String> active;
                // The queue is copied and cleared under the lock, and the sends happen outside it.
                // This lets blastCode replace the queue without waiting for a batch in progress.
                // Codes already taken here are still sent even if a newer call arrives meanwhile.
                synchronized (mReLock) {
                    Log.d(LOG_TAG, "active queue length is " + mKeyQueue.size());
                    active = mKeyQueue.clone();
                    mKeyQueue.clear();
                }
                while (active != null && !active.isEmpty()) {
                    Log.d(LOG_TAG,"Blasting --");
                    String code = active.pollFirst();
                    Log.i(LOG_TAG, "Sending Code: " + code);
                    mIrTransmitter.sendIRCode(code);
                    try {
                        // Pauses 200 ms between consecutive codes. An interrupt only prints the
                        // trace, and the loop goes on with the next code.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // After each batch the single handler thread sleeps 2500 ms, so the next
                    // posted run cannot start sooner. For example, three codes occupy the thread
                    // for about 3 × 200 + 2500 = 3100 ms before another batch can begin.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses double-checked locking: the outer null test skips the lock once the instance exists,
     * and the inner one stops two racing callers from each constructing one. The context is used
     * only on the first call; later calls ignore it.
     */
    public static IRBlastingHelper getInstance(Context context) {
        if (mIRBlastingHelper == null) {
            synchronized (IRBlastingHelper.class) {
                if (mIRBlastingHelper == null) {
                    mIRBlastingHelper = new IRBlastingHelper(context);
                }
            }
        }
        return mIRBlastingHelper;
    }

    /**
     * Returns true only when all 17 key codes are non-empty. It checks digits, then directions, OK
     * and channel keys, and stops at the first empty one.
     */
    public boolean allCodesExist() {
        if (getCodeNum0().isEmpty())
            return false;
        if (getCodeNum1().isEmpty())
            return false;
        if (getCodeNum2().isEmpty())
            return false;
        if (getCodeNum3().isEmpty())
            return false;
        if (getCodeNum4().isEmpty())
            return false;
        if (getCodeNum5().isEmpty())
            return false;
        if (getCodeNum6().isEmpty())
            return false;
        if (getCodeNum7().isEmpty())
            return false;
        if (getCodeNum8().isEmpty())
            return false;
        if (getCodeNum9().isEmpty())
            return false;
        if (getCodeUp().isEmpty())
            return false;
        if (getCodeDown().isEmpty())
            return false;
        if (getCodeLeft().isEmpty())
            return false;
        if (getCodeRight().isEmpty())
            return false;
        if (getCodeOk().isEmpty())
            return false;
        if (getCodeChanUp().isEmpty())
            return false;
        if (getCodeChanDown().isEmpty())
            return false;
        return true;
    }

    /**
     * Resets all 17 key codes to the empty string, which blastCode treats as "skip this key" and
     * allCodesExist as missing. The box model preference is not touched.
     */
    public void removeAllCodes() {
        setCodeNum0("");
        setCodeNum1("");
        setCodeNum2("");
        setCodeNum3("");
        setCodeNum4("");
        setCodeNum5("");
        setCodeNum6("");
        setCodeNum7("");
        setCodeNum8("");
        setCodeNum9("");

        setCodeUp("");
        setCodeDown("");
        setCodeLeft("");
        setCodeRight("");
        setCodeOk("");

        setCodeChanDown("");
        setCodeChanUp("");
    }

    /**
     * Maps each key code, in argument order, to its stored IR string, dropping keys whose string
     * is empty and logging key codes outside the 17 handled ones. For example, KEYCODE_1,
     * KEYCODE_2, KEYCODE_DPAD_CENTER with codes stored only for 1 and OK gives a batch of two
     * strings. The batch is built into a local queue before the lock is taken, so the switch runs
     * without holding it.
     */
    public void blastCode(int ... params) {
        ArrayDeque<String> keyQueue = new ArrayDeque<String>();
        for (int keycode : params) {
            switch (keycode) {
                case KeyEvent.KEYCODE_0:
                    if (!getCodeNum0().isEmpty()) {
                        keyQueue.add(getCodeNum0());
                    }
                    break;
                case KeyEvent.KEYCODE_1:
                    if (!getCodeNum1().isEmpty()) {
                        keyQueue.add(getCodeNum1());
                    }
                    break;
                case KeyEvent.KEYCODE_2:
                    if (!getCodeNum2().isEmpty()) {
                        keyQueue.add(getCodeNum2());
                    }
                    break;
                case KeyEvent.KEYCODE_3:
                    if (!getCodeNum3().isEmpty()) {
                        keyQueue.add(getCodeNum3());
                    }
                    break;
                case KeyEvent.KEYCODE_4:
                    if (!getCodeNum4().isEmpty()) {
                        keyQueue.add(getCodeNum4());
                    }
                    break;
                case KeyEvent.KEYCODE_5:
                    if (!getCodeNum5().isEmpty()) {
                        keyQueue.add(getCodeNum5());
                    }
                    break;
                case KeyEvent.KEYCODE_6:
                    if (!getCodeNum6().isEmpty()) {
                        keyQueue.add(getCodeNum6());
                    }
                    break;
                case KeyEvent.KEYCODE_7:
                    if (!getCodeNum7().isEmpty()) {
                        keyQueue.add(getCodeNum7());
                    }
                    break;
                case KeyEvent.KEYCODE_8:
                    if (!getCodeNum8().isEmpty()) {
                        keyQueue.add(getCodeNum8());
                    }
                    break;
                case KeyEvent.KEYCODE_9:
                    if (!getCodeNum9().isEmpty()) {
                        keyQueue.add(getCodeNum9());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!getCodeUp().isEmpty()) {
                        keyQueue.add(getCodeUp());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!getCodeDown().isEmpty()) {
                        keyQueue.add(getCodeDown());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!getCodeLeft().isEmpty()) {
                        keyQueue.add(getCodeLeft());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!getCodeRight().isEmpty()) {
                        keyQueue.add(getCodeRight());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (!getCodeOk().isEmpty()) {
                        keyQueue.add(getCodeOk());
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (!getCodeChanUp().isEmpty()) {
                        keyQueue.add(getCodeChanUp());
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (!getCodeChanDown().isEmpty()) {
                        keyQueue.add(getCodeChanDown());
                    }
                    break;
                default:
                    Log.w(LOG_TAG, "blastCode called with unhandled code: " + keycode);
                    break;
            }
        }
        // Clearing first discards any codes from an earlier call that the runnable has not yet
        // taken, so only the newest batch is pending. Removing and re-posting the runnable keeps
        // at most one run queued on the handler. A call with no usable codes still posts a run,
        // which sends nothing and then sleeps.
        synchronized (mReLock) {
            Log.d(LOG_TAG, "Clearing mKeyQueue with size " + mKeyQueue.size());
            mKeyQueue.clear();
            mKeyQueue.addAll(keyQueue);

            // if we have an existing posted runnable, cancel it in the queue since we are adding a new key.
            getHandler().removeCallbacks(getRunnable());
            getHandler().post(getRunnable());
        }
    }

    /**
     * Converts a channel number to digit key codes followed by OK and passes them to
     * blastCode(int...); it always returns true. The array has one slot per character plus one for
     * OK. Int arrays start at 0, which is KeyEvent.KEYCODE_UNKNOWN.
     */
    public boolean blastCode(String chanNum) {
        // Length + 1  for extra OK event
        int[] keycodes = new int[chanNum.length() + 1];
        // i advances for every character, including unhandled ones, so a non-digit leaves a 0 in
        // its slot. blastCode later logs and skips that 0.
        int i = 0;
        for (char digit: chanNum.toCharArray()) {
            switch(digit) {
                case '0':
                    keycodes[i] = KeyEvent.KEYCODE_0;
                    break;
                case '1':
                    keycodes[i] = KeyEvent.KEYCODE_1;
                    break;
                case '2':
                    keycodes[i] = KeyEvent.KEYCODE_2;
                    break;
                case '3':
                    keycodes[i] = KeyEvent.KEYCODE_3;
                    break;
                case '4':
                    keycodes[i] = KeyEvent.KEYCODE_4;
                    break;
                case '5':
                    keycodes[i] = KeyEvent.KEYCODE_5;
                    break;
                case '6':
                    keycodes[i] = KeyEvent.KEYCODE_6;
                    break;
                case '7':
                    keycodes[i] = KeyEvent.KEYCODE_7;
                    break;
                case '8':
                    keycodes[i] = KeyEvent.KEYCODE_8;
                    break;
                case '9':
                    keycodes[i] = KeyEvent.KEYCODE_9;
                    break;
                default:
                    Log.w(LOG_TAG, "blastCode called with unhandled channel digit: " + digit);
                    break;
            }
            i++;
        }
        // The loop never writes the last slot, so OK is appended whenever the first character is a
        // digit. "12" gives KEYCODE_1, KEYCODE_2, KEYCODE_DPAD_CENTER. "x5" gives 0, KEYCODE_5, 0
        // and no OK. "" gives a single 0, so nothing is sent.
        if (keycodes[0] != 0 && keycodes[keycodes.length - 1] == 0) {
            keycodes[keycodes.length - 1] = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        blastCode(keycodes);
        return true;
    }

    /**
     * Returns the one runnable instance that blastCode removes and reposts. removeCallbacks
     * matches by this reference, so it must stay the same object.
     */
    public Runnable getRunnable() {
        return mBlasterRunnable;
    }

    private void setRunnable(Runnable runnable) {
        mBlasterRunnable = runnable;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Replacing the handler does not move runs already posted on the old one. blastCode removes
     * callbacks only from the handler current at the time of the call.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Overwrites only the keys present in the map; absent keys keep their previous codes, so call
     * removeAllCodes first for a full replace. A null value is stored as is, and the later isEmpty
     * call on it in blastCode or allCodesExist throws NullPointerException.
     */
    public void setKeyMappingsFromHashMap(HashMap<KeyMappings, String> keyMappings) {
        for (Map.Entry<KeyMappings, String> e : keyMappings.entrySet()) {
            switch (e.getKey()) {
                case NUM_0:
                    setCodeNum0(e.getValue());
                    break;
                case NUM_1:
                    setCodeNum1(e.getValue());
                    break;
                case NUM_2:
                    setCodeNum2(e.getValue());
                    break;
                case NUM_3:
                    setCodeNum3(e.getValue());
                    break;
                case NUM_4:
                    setCodeNum4(e.getValue());
                    break;
                case NUM_5:
                    setCodeNum5(e.getValue());
                    break;
                case NUM_6:
                    setCodeNum6(e.getValue());
                    break;
                case NUM_7:
                    setCodeNum7(e.getValue());
                    break;
                case NUM_8:
                    setCodeNum8(e.getValue());
                    break;
                case NUM_9:
                    setCodeNum9(e.getValue());
                    break;
                case OK:
                    setCodeOk(e.getValue());
                    break;
                case CHAN_UP:
                    setCodeChanUp(e.getValue());
                    break;
                case CHAN_DOWN:
                    setCodeChanDown(e.getValue());
                    break;
                case UP:
                    setCodeUp(e.getValue());
                    break;
                case DOWN:
                    setCodeDown(e.getValue());
                    break;
                case RIGHT:
                    setCodeRight(e.getValue());
                    break;
                case LEFT:
                    setCodeLeft(e.getValue());
                    break;
                default:
                    Log.w(LOG_TAG, "setKeyMappingsFromHashMap called with unhandled key: " + e.getKey());
                    break;
            }
        }
    }

    /**
     * Reads the value through SharedPreferencesHelper under BOX_MODEL, passing the empty string as
     * the default. The key codes, by contrast, are never written there.
     */
    public String getBoxModel() {
        return mSPHelper.getPrefString(BOX_MODEL, "");
    }

    public void setBoxModel(String boxModel) {
        mSPHelper.setPrefString(BOX_MODEL, boxModel);
    }

    private String getCodeNum0() {
        return mNum0;
    }

    /**
     * Each setter logs the raw code value at debug level before storing it. None of them validates
     * or trims the string.
     */
    public void setCodeNum0(String num0) {
        Log.d(LOG_TAG, "SetCode0" + num0);
        mNum0 = num0;
    }

    private String getCodeNum1() {
        return mNum1;
    }

    public void setCodeNum1(String num1) {
        Log.d(LOG_TAG, "SetCode1" + num1);
        mNum1 = num1;
    }

    private String getCodeNum2() {
        return mNum2;
    }

    public void setCodeNum2(final String num2) {
        Log.d(LOG_TAG, "SetCode2" + num2);
        mNum2 = num2;
    }

    private String getCodeNum3() {
        return mNum3;
    }

    public void setCodeNum3(String num3) {
        Log.d(LOG_TAG, "SetCode3" + num3);
        mNum3 = num3;
    }

    private String getCodeNum4() {
        return mNum4;
    }

    public void setCodeNum4(String num4) {
        Log.d(LOG_TAG, "SetCode4" + num4);
        mNum4 = num4;
    }

    private String getCodeNum5() {
        return mNum5;
    }

    public void setCodeNum5(String num5) {
        Log.d(LOG_TAG, "SetCode5" + num5);
        mNum5 = num5;
    }

    private String getCodeNum6() {
        return mNum6;
    }

    public void setCodeNum6(String num6) {
        Log.d(LOG_TAG, "SetCode6" + num6);
        mNum6 = num6;
    }

    private String getCodeNum7() {
        return mNum7;
    }

    public void setCodeNum7(String num7) {
        Log.d(LOG_TAG, "SetCode7" + num7);
        mNum7 = num7;
    }

    private String getCodeNum8() {
        return mNum8;
    }

    public void setCodeNum8(String num8) {
        Log.d(LOG_TAG, "SetCode8" + num8);
        mNum8 = num8;
    }

    private String getCodeNum9() {
        return mNum9;
    }

    public void setCodeNum9(String num9) {
        Log.d(LOG_TAG, "SetCode9" + num9);
        mNum9 = num9;
    }

    private String getCodeUp() {
        return mUp;
    }

    public void setCodeUp(String up) {
        Log.d(LOG_TAG, "SetCodeUp" + up);
        mUp = up;
    }

    private String getCodeDown() {
        return mDown;
    }

    public void setCodeDown(String down) {
        Log.d(LOG_TAG, "SetCodeDown" + down);
        mDown = down;
    }

    private String getCodeLeft() {
        return mLeft;
    }

    public void setCodeLeft(String left) {
        Log.d(LOG_TAG, "SetCodeLeft" + left);
        mLeft = left;
    }

    private String getCodeRight() {
        return mRight;
    }

    public void setCodeRight(String right) {
        Log.d(LOG_TAG, "SetCodeRight" + right);
        mRight = right;
    }

    private String getCodeOk() {
        return mOK;
    }

    public void setCodeOk(String OK) {
        Log.d(LOG_TAG, "SetCodeOK" + OK);
        mOK = OK;
    }

    private String getCodeChanUp() {
        return mChanUp;
    }

    public void setCodeChanUp(String chanUp) {
        Log.d(LOG_TAG, "SetCodeChanUp" + chanUp);
        mChanUp = chanUp;
    }

    private String getCodeChanDown() {
        return mChanDown;
    }

    /**
     * The parameter shadows the field, so the assignment needs this.mChanDown to reach the field.
     */
    public void setCodeChanDown(String mChanDown) {
        Log.d(LOG_TAG, "SetCodeChanDown" + mChanDown);
        this.mChanDown = mChanDown;
    }
}
