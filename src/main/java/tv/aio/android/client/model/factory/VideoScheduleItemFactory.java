/*
 * Parses a live schedule entry: VideoFactory fills the shared video fields, then the channel id,
 * start and end times and channel number are added. listFromJSONObject expects "videoList" to be
 * an array and skips any element that is not an object. Times go through dateFromScheduleItemTime,
 * which accepts either epoch seconds or text in the yyyy-MM-dd HH:mm:ss pattern.
 */
package tv.aio.android.client.model.factory;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.VideoScheduleItem;

public class VideoScheduleItemFactory extends VideoFactory {
    @Override
    public VideoScheduleItem[] listFromJSONObject(JSONObject object) {
        LinkedList<VideoScheduleItem> videoArr = new LinkedList<VideoScheduleItem>();

        JSONArray array = (JSONArray) object.get("videoList");
        for (Object o : array) {
            if (o instanceof JSONObject) {
                VideoScheduleItem v = fromJSONObject((JSONObject) o);
                videoArr.add(v);
            }
        }

        VideoScheduleItem[] videoArray = new VideoScheduleItem[videoArr.size()];
        videoArr.toArray(videoArray);
        return videoArray;
    }

    @Override
    public VideoScheduleItem fromJSONObject(JSONObject object) {
        VideoScheduleItem videoScheduleItem = new VideoScheduleItem();
        return setJSONObjectMappings(videoScheduleItem, object);
    }

    protected VideoScheduleItem setJSONObjectMappings(VideoScheduleItem videoScheduleItem, JSONObject object) {
        super.setJSONObjectMappings(videoScheduleItem, object);

        if (ValidationHelper.JSONPropertySetNotNull(object, "channelID")) {
            // Integer.valueOf on the text means a non-numeric channel id throws
            // NumberFormatException out of this method.
            Integer channelId = Integer.valueOf(object.get("channelID").toString());
            videoScheduleItem.setChannelId(channelId);
        }

        if (ValidationHelper.JSONPropertySetNotNull(object, "startTime")) {
            videoScheduleItem.setStartTime(dateFromScheduleItemTime(object.get("startTime").toString()));
        }

        if (ValidationHelper.JSONPropertySetNotNull(object, "endTime")) {
            videoScheduleItem.setEndTime(dateFromScheduleItemTime(object.get("endTime").toString()));
        }

        // IRChannelNumber is preferred over the channelNumber member
        if (ValidationHelper.JSONPropertySetNotNull(object, "IRChannelNumber") &&
                Integer.valueOf(object.get("IRChannelNumber").toString()).intValue() > 0) {
            // For example, IRChannelNumber 0 with channelNumber 12 fails the greater-than-zero
            // test and stores 12. A non-numeric IRChannelNumber throws NumberFormatException
            // before either branch runs.
            Integer channelNumber = Integer.valueOf(object.get("IRChannelNumber").toString());
            videoScheduleItem.setChannelNumber(channelNumber);
        } else if (ValidationHelper.JSONPropertySetNotNull(object, "channelNumber")) {
            Integer channelNumber = Integer.valueOf(object.get("channelNumber").toString());
            videoScheduleItem.setChannelNumber(channelNumber);
        }

        return videoScheduleItem;
    }

    private DateTime dateFromScheduleItemTime(String time) {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime date;

        // Numeric text is taken as epoch seconds and scaled to milliseconds, so "90" becomes
        // 90000. Text that is not a number, or is zero or below, leaves stamp at 0 and falls
        // through to the pattern parse.
        long stamp = 0;
        try {
            stamp = Long.parseLong(time) * 1000;
        } catch (NumberFormatException e) { }
        if (stamp > 0) {
            date = new DateTime(stamp);
        } else {
            try {
                DateTimeZone dtz = DateTimeZone.getDefault();
                // The text is parsed in the default zone, and its millis are then shifted by that
                // zone's offset through convertUTCToLocal.
                date = DateTime.parse(time, format);
                date = date.withMillis(dtz.convertUTCToLocal(date.getMillis()));
            } catch (Exception e) {
                date = null;
            }
        }
        return new DateTime(date);
    }
}
