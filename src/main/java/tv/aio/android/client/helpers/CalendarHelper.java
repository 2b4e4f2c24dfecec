/*
 * Drives a clock display: a Handler ticker re-formats the current time on each whole second and
 * reports it to a listener, and a settings observer re-reads the clock format when system settings
 * change. The expected order is initClock, which registers the observer and applies the user's
 * format, then startHandler; stopHandler removes the pending tick and unregisters the observer.
 * Callbacks run on the thread that created the Handlers.
 */
package tv.aio.android.client.helpers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.util.Calendar;

import org.joda.time.DateTime;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.library.ClockFormatType;
import tv.aio.android.client.util.TimeUtil;

public class CalendarHelper {

    private Calendar mCalendar;
    private String mTimeFormat;
    private String mTime;
    private ClockFormatType mClockFormat;

    private FormatChangeObserver mFormatChangeObserver;
    private Handler mHandler;
    private Runnable mTicker;
    /**
     * While false, setClockFormat restarts the ticker itself; once startHandler or stopHandler
     * sets it, only startHandler and the observer restart it.
     */
    private boolean mInitialized = false;
    /**
     * Checked at the top of each tick; a stopped tick returns without rescheduling, which ends the
     * chain.
     */
    private boolean mTickerStopped = false;
    private Context mContext;
    private boolean mObserverRegistered = false;
    private static final String HOUR_24_FORMAT = "k:mm";
    private static final String HOUR_12_FORMAT = "h:mm aa";

    public OnCalendarUpdatedEventListener mOnCalendarUpdatedListener;

    public void initClock(Context context) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mContext = context;
        // Unregisters the previous observer first so repeated calls leave at most one observer
        // registered.
        if (mObserverRegistered) {
            context.getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        }
        mFormatChangeObserver = new FormatChangeObserver();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                mFormatChangeObserver);
        mObserverRegistered = true;

        initClockFormat(context);
    }


    private void initClockFormat(Context context) {
        String clockFormatTypeString = UserSession.getInstance(context).getClockFormat();
        ClockFormatType clockFormatType = ClockFormatType.fromString(clockFormatTypeString);

        switch (clockFormatType) {
            case SYSTEM_DEFAULT:
                setClockFormat(TimeUtil.getSystemClockFormat(context));
                break;
            case HOUR_24:
                setClockFormat(ClockFormatType.HOUR_24);
                break;
            case HOUR_12:
                setClockFormat(ClockFormatType.HOUR_12);
                break;
            default:
                setClockFormat(TimeUtil.getSystemClockFormat(context));
        }
    }


    public void startHandler() {
        mTickerStopped = false;
        mInitialized = true;
        restartHandler();
    }

    public void stopHandler() {
        mTickerStopped = true;
        mInitialized = true;
        // mHandler exists only after restartHandler has run, so this relies on initClock or
        // startHandler having been called earlier.
        mHandler.removeCallbacks(mTicker);
        // Every resume calls initClock before startHandler, and initClock registers it again.
        if (mObserverRegistered) {
            mContext.getContentResolver().unregisterContentObserver(mFormatChangeObserver);
            mObserverRegistered = false;
        }
    }

    private void restartHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Cancels the pending tick of the old runnable so only one chain of ticks reschedules
        // itself.
        if (mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }

        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;

                mCalendar.setTimeInMillis(System.currentTimeMillis());

                setTime(DateFormat.format(mTimeFormat, mCalendar).toString());

                if (mOnCalendarUpdatedListener != null) {
                    mOnCalendarUpdatedListener.onCalendarUpdated(getCurrentTime());
                }

                // The DateTime overload fires only on ticks that land on second zero, roughly once
                // per minute.
                if (new DateTime(mCalendar.getTime()).getSecondOfMinute() == 0) {
                    if (mOnCalendarUpdatedListener != null) {
                        mOnCalendarUpdatedListener.onCalendarUpdated(new DateTime(mCalendar.getTime()));
                    }
                }

                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime: with now at 12345 the
                // tick is posted at 13000; with now exactly 13000 it goes to 14000.
                long next = now + (1000 - now % 1000);

                if (mHandler != null && mTicker != null) {
                    mHandler.postAtTime(mTicker, next);
                }
            }
        };
        // Runs the first tick at once, so the time is formatted before restartHandler returns.
        mTicker.run();
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setTimeFormat(String timeFormat) {
        mTimeFormat = timeFormat;
    }

    public ClockFormatType getClockFormat() {
        return mClockFormat;
    }

    public void setClockFormat(ClockFormatType clockFormat) {
        // Only HOUR_12 and HOUR_24 change the pattern; any other value, such as SYSTEM_DEFAULT,
        // keeps the previous pattern while still being stored.
        switch (clockFormat) {
            case HOUR_12:
                setTimeFormat(HOUR_12_FORMAT);
                break;
            case HOUR_24:
                setTimeFormat(HOUR_24_FORMAT);
                break;
        }

        mClockFormat = clockFormat;

        if (!mInitialized) restartHandler();
    }

    public String getCurrentTime() {
        return mTime;
    }

    public void setOnCalendarUpdatedEventListener(
            OnCalendarUpdatedEventListener eventListener) {
        mOnCalendarUpdatedListener = eventListener;
    }

    public interface OnCalendarUpdatedEventListener {
        abstract void onCalendarUpdated(String newTime);

        abstract void onCalendarUpdated(DateTime dateTime);
    }

    private class FormatChangeObserver extends ContentObserver {

        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-reads the user's format and then restarts explicitly, because setClockFormat
            // skips the restart once mInitialized is true.
            initClockFormat(mContext);
            restartHandler();
        }
    }
}
