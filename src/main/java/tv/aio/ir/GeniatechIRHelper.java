/*
 * Sends and learns infrared codes through one IRUtils instance, with codes passed in and out as
 * comma-separated integer strings. Sending parses the string into an int array and hands it to
 * IRUtils.sendCode, opening the sender first if needed. Learning opens the receiver, stores the
 * timeout, and starts a background task that polls IRUtils.getCode once a second, closes the
 * receiver, then reports to the listener on the UI thread. A listener must be set, through the
 * constructor or setListener, before learnIRCode runs. closeIRDevices clears both open flags.
 */
package tv.aio.ir;

import android.os.AsyncTask;

import com.eltavan.hiremote.IRUtils;

import java.util.StringTokenizer;

/**
 * Implementation for Geniatech (GTV) TV devices
 * 
 */
public class GeniatechIRHelper implements IrReceiverInterface, IrTransmitterInterface {

    private int mTimeout;
    private boolean mReceiving = false;

    private boolean mOpen = false;
    private boolean mOpenReceiver = false;

    private IrReceiverInterface.IRHelperListener mIRHelperListener;
    private IRUtils mIRUtils;

    // CODE RECEIVER SECTION -----------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------

    private class IRListenerTask extends AsyncTask<String, Integer, int[]> {
        /**
         * Name given to learnIRCode, echoed back in every listener callback for this attempt.
         */
        private String mCodeKey;
        /**
         * Counts empty polls; onPostExecute compares it with mTimeout to tell a timeout from a bad
         * read.
         */
        private int mThisTimeout;

        @Override
        protected int[] doInBackground(String... params) {

            // Receiving...
            mThisTimeout = 0;
            // Outer-class flag; cleared below once a code arrives, which ends the polling loop.
            mReceiving = true;
            mCodeKey = params[0];

            // Poll for a code once per second until one arrives or the timeout is reached
            int codeLength;
            int[] receivedCode = new int[0];
            // Runs while mThisTimeout < mTimeout. The counter starts at 0 and rises once per empty
            // poll, with a one-second sleep each time. So a timeout of 5 allows at most five empty
            // polls, about five seconds. A timeout of 0 or less skips polling and ends in TIMEOUT.
            while (mReceiving && mThisTimeout < mTimeout) {
                receivedCode = mIRUtils.getCode();
                codeLength = receivedCode.length;
                // Any result of 1 to 1023 values stops polling; anything else is replaced by an
                // empty array and costs one second of the timeout.
                if (codeLength <= 0 || codeLength >= 1024 || receivedCode == null) {
                    receivedCode = new int[0];
                    try {
                        mThisTimeout++;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        /* NOOP */
                    }
                }
                else {
                    mReceiving = false;
                }
            }

            // Disable receiving system
            mIRUtils.closeIRReceiver();

            return receivedCode;
        }

        @Override
        protected void onPostExecute(int[] ints) {

            // Only 21 to 1023 values count as a code. A shorter read still ends polling, so it
            // lands in the else branch: with timeout 5, a 10-value read after 2 empty polls leaves
            // the counter at 2 and reports ERROR_READING_CODE.
            if (ints.length > 20 && ints.length < 1024) {
                mIRHelperListener.onCodeReceived(mCodeKey, parseInts(ints));
            }
            else {
                // The counter reaches mTimeout only when every poll came back empty.
                if (mThisTimeout >= mTimeout) {
                    mIRHelperListener.onCodeReceiveFailure(mCodeKey, IRErrorStatus.TIMEOUT);
                }
                else {
                    mIRHelperListener.onCodeReceiveFailure(mCodeKey, IRErrorStatus.ERROR_READING_CODE);
                }
            }
        }
    }

    // PRIVATE ---------------------------------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------------------------

    private boolean ensureOpenIR() {

        // Skips IRUtils when the flag says the sender is open; otherwise returns whatever
        // openSender reports.
        return !mOpen ? mIRUtils.openSender() : true;
    }

    private boolean ensureOpenReceiver() {

        return !mOpenReceiver ? mIRUtils.openReceiver() : true;
    }

    /**
     * Inverse of parseString: {9000, 4500, 560} becomes "9000,4500,560", with no trailing comma.
     */
    private String parseInts(int[] iCode) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iCode.length; i++) {
            sb.append(iCode[i]);
            if (i < iCode.length - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    private int[] parseString(String sCode) {

        // Whitespace is stripped so "9000, 4500 ,560" parses. StringTokenizer skips empty tokens,
        // so "1,,2" yields two values; a non-numeric token throws NumberFormatException, which
        // sendIRCode catches.
        String correctFormatCode = sCode.replaceAll("\\s", "");

        StringTokenizer st = new StringTokenizer(correctFormatCode, ",");
        int numCodes = st.countTokens();
        int[] iCode = new int[numCodes];
        int i = 0;
        while (st.hasMoreTokens()) {
            int temp = Integer.parseInt(st.nextToken());

            iCode[i] = temp;
            i++;
        }

        return iCode;
    }

    // PUBLIC ----------------------------------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------------------------

    public GeniatechIRHelper() {
        mIRUtils = new IRUtils();
        // The sender is opened eagerly; mOpen is set only if that succeeds.
        if (mIRUtils.openSender()) {
            mOpen = true;
        }
    }

    public GeniatechIRHelper(IrReceiverInterface.IRHelperListener listener) {
        // Runs the default constructor first so IRUtils exists and the sender is opened.
        this();
        mIRHelperListener = listener;
    }

    public boolean sendIRCode(String code) {

        // A null code still goes through this open step, then returns false.
        if (!ensureOpenIR()) {
            return false;
        }

        boolean sentSuccessfully = false;
        if (code != null) {
            try {
                int[] iCode = parseString(code);
                mIRUtils.sendCode(iCode);
                // Reached only if parsing and sendCode both return without throwing.
                sentSuccessfully = true;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        return sentSuccessfully;
    }

    public boolean isAvailable() {

        return mIRUtils.libraryLoaded();
    }

    public void learnIRCode(String codeKey, int timeout) {

        if (ensureOpenReceiver()) {
            mTimeout = timeout;

            // Set up
            new IRListenerTask().execute(codeKey);
        }
        else {
            // A receiver that cannot be opened is reported at once on the caller's thread, and not
            // at all without a listener.
            if (mIRHelperListener != null) {
                mIRHelperListener.onCodeReceiveFailure(codeKey, IrReceiverInterface.IRErrorStatus.IR_CANT_BE_OPENED);
            }
        }
    }

    public void closeIRDevices() {
        mIRUtils.closeIRDevices();
        // Clearing both flags makes the next send or learn try to reopen its device.
        mOpen = false;
        mOpenReceiver = false;
    }

    public void setListener(IrReceiverInterface.IRHelperListener irHelperListener) {
        mIRHelperListener = irHelperListener;
    }
}
