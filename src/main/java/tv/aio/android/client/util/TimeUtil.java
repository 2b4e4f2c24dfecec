/*
 * Formats and rounds Joda-Time values for the guide. Every formatter built here uses one clock
 * pattern, chosen from the user's session setting; when that setting is SYSTEM_DEFAULT, Android's
 * 24-hour system flag decides. A date is labelled yesterday, today or tomorrow relative to now
 * using string resources, and any other date uses a resource date pattern in the current locale.
 * new DateTime() and toLocalDate use Joda's default zone, so these helpers follow the device zone
 * only after setDefaultTimeZone has copied it into Joda.
 */
package tv.aio.android.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.library.ClockFormatType;

public class TimeUtil {

    public final static String LOG_TAG = TimeUtil.class.getSimpleName();

    private final static int TODAY = 0;
    private final static int TOMORROW = 1;
    private final static int YESTERDAY = -1;

    public static final int HOUR = 0;
    public static final int HALF_HOUR = 30;

    private static String HOUR_12 = "h:mmaa";
    /**
     * Joda's k is the 1-24 clock hour, so midnight prints as 24:00, while the 12-hour pattern
     * prints values such as 3:05PM.
     */
    private static String HOUR_24 = "k:mm";

    private static String getDateFormatString(Context context) {
        String formatString = HOUR_12;

        ClockFormatType clockFormatType = ClockFormatType.fromString(UserSession.getInstance(context).getClockFormat());
        if (clockFormatType == ClockFormatType.SYSTEM_DEFAULT) {
            clockFormatType = getSystemClockFormat(context);
        }

        // Any type other than HOUR_24 falls to the 12-hour pattern.
        switch (clockFormatType) {
            case HOUR_24:
                formatString = HOUR_24;
                break;

            default:
                formatString = HOUR_12;
                break;
        }

        return formatString;
    }

    public static ClockFormatType getSystemClockFormat(Context context) {
        return (get24HourMode(context) ? ClockFormatType.HOUR_24 : ClockFormatType.HOUR_12);
    }

    private static boolean get24HourMode(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Returns the current time in the system's default Timezone,
     * floored at the nearest half hour (:30 or :00).
     */
    public static DateTime getHalfHourFloor() {

        return getHalfHourFloor(new DateTime());
    }

    /**
     * Returns the given time, floored at the nearest half hour (:30 or :00).
     */
    public static DateTime getHalfHourFloor(DateTime inTime) {

        // For 10:47 the minute is at least 30, so the result is 10:00 plus 30, giving 10:30. For
        // 10:12 it is 10:00. Seconds and millis are dropped by the hour floor.
        int minutesToRound = ((inTime.getMinuteOfHour() < HALF_HOUR) ? HOUR : HALF_HOUR);

        return inTime.hourOfDay().roundFloorCopy().plusMinutes(minutesToRound);
    }

    public static String getFormattedDateTimeString(DateTime dateTime,Context context) {

        return dateTime != null ? getDateTimeFormatter(context).print(dateTime) : null;
    }

    public static DateTimeFormatter getDateTimeFormatter(Context context) {

        return DateTimeFormat.forPattern(getDateFormatString(context));
    }

    public static String getLocalizedDateString(DateTime showTime, Context context) {

        String dateString;

        Resources resource = context.getResources();

        DateTime today = new DateTime();

        // daysBetween is negative for past days, so -1 means yesterday. Any day further than one
        // away from today gets a formatted date instead of a word.
        switch (daysBetween(today, showTime)) {
            case YESTERDAY: {
                dateString = resource.getString(R.string.grid_guide_schedule_yesterday);
                break;
            }

            case TOMORROW: {
                dateString = resource.getString(R.string.grid_guide_schedule_tomorrow);
                break;
            }

            case TODAY: {
                dateString = resource.getString(R.string.grid_guide_schedule_today);
                break;
            }

            default: {
                DateTimeFormatter dtf =
                        DateTimeFormat.forPattern(resource.getString(R.string.grid_guide_date_format));
                dateString = showTime.toString(dtf.withLocale(resource.getConfiguration().locale));
            }
        }
        return dateString;
    }

    public static int daysBetween(DateTime date1, DateTime date2) {
        // Local dates are compared, which counts calendar boundaries rather than 24-hour spans:
        // 23:59 to 00:01 the next day gives 1.
        return Days.daysBetween(date1.toLocalDate(), date2.toLocalDate()).getDays();
    }

    /**
     * Sets Joda-Time's default time zone to the system's default time zone.
     */
    public static void setDefaultTimeZone() {
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }
}
