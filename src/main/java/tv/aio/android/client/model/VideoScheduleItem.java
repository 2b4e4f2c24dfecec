/*
 * Broadcast schedule entry that carries its own channel id and number, plus Joda start and end
 * times from which it computes a length in minutes. It always reports itself as live.
 */
package tv.aio.android.client.model;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * 
 * Scheduled video to be broadcast.
 * 
 */
public class VideoScheduleItem extends Video {

    private Integer mChannelId;

    private Integer mChannelNumber;

    private DateTime mStartTime;

    private DateTime mEndTime;

    @Override
    public Integer getChannelId() {
        return mChannelId;
    }

    public void setChannelId(Integer channelId) {
        mChannelId = channelId;
    }

    /**
     * @return the length between start and end time in minutes, or 0 if it can't be determined
     */
    public int getVideoLengthMinutes() {
        DateTime start;
        DateTime end;
        try {
            // Both times must be set, otherwise the length is 0. For example, a start of 20:00 and
            // an end of 21:30 give 90. An end before the start gives a negative count, which is
            // returned as is.
            if (getValidStartTime() != null && getEndTime() != null) {
                start = new DateTime(getValidStartTime());
                end = new DateTime(getEndTime());
                return Minutes.minutesBetween(start, end).getMinutes();
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public DateTime getValidStartTime() {
        return mStartTime;
    }

    public void setStartTime(DateTime startTime) {
        mStartTime = startTime;
    }

    public DateTime getEndTime() {
        return mEndTime;
    }

    public void setEndTime(DateTime endTime) {
        mEndTime = endTime;
    }

    /**
     * @return the channelNumber
     */
    public Integer getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * @param channelNumber the channelNumber to set
     */
    public void setChannelNumber(Integer channelNumber) {
        mChannelNumber = channelNumber;
    }

    @Override
    public boolean isLive() {
        return true;
    }
}
