/*
 * Builds a lowercase "start - end" label from a schedule item's valid start and end times,
 * formatted with the user's clock setting, and returns an empty string if either time is null.
 */
package tv.aio.android.client.util;

import android.content.Context;

import tv.aio.android.client.model.VideoScheduleItem;

public class TextUtil {

    public static String formatScheduledTime(VideoScheduleItem scheduleItem,Context context) {
        String formattedScheduledTime = "";

        String startTime = TimeUtil.getFormattedDateTimeString(scheduleItem.getValidStartTime(), context);
        String endTime = TimeUtil.getFormattedDateTimeString(scheduleItem.getEndTime(), context);

        if ((startTime != null) && (endTime != null)) {
            formattedScheduledTime = String.format("%s - %s", startTime, endTime).toLowerCase();
        }
        return formattedScheduledTime;
    }
}
