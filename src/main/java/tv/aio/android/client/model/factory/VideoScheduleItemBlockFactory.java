/*
 * Turns schedule JSON into VideoScheduleItemBlock objects. Each block holds up to five channel
 * grids: the current page and the pages up, down, left and right of it. listFromJSONObject walks
 * the values of the "videoList" object and hands each one to fromJSONObject, which fills base
 * fields through the superclass and then the pages through setJSONObjectMappings. Each page goes
 * through mapFromJSON, which builds a LiveChannel per channel id and parses its schedule with
 * VideoScheduleItemFactory. sortByKeys then reorders the map so it iterates in
 * LiveChannelNumberComparator order.
 */
package tv.aio.android.client.model.factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.LiveChannel;
import tv.aio.android.client.model.LiveChannelNumberComparator;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.VideoScheduleItemBlock;

/**
 * Factory for {@link VideoScheduleItemBlock}
 */
public class VideoScheduleItemBlockFactory extends BaseAioModelFactory {
    @Override
    public VideoScheduleItemBlock fromJSONObject(JSONObject object) {
        VideoScheduleItemBlock block = new VideoScheduleItemBlock();
        return setJSONObjectMappings(block, object);
    }

    @Override
    public VideoScheduleItemBlock[] listFromJSONObject(JSONObject object) {
        LinkedList<VideoScheduleItemBlock> blockList = new LinkedList<VideoScheduleItemBlock>();

        // A missing "videoList" makes obj null, and the values call below then throws
        // NullPointerException.
        JSONObject obj = (JSONObject) object.get("videoList");

        Collection<Object> values = obj.values();
        List list = new ArrayList<Object>(values);
        for (Object o : list) { 
            // Values that are not JSON objects are skipped, so the returned array can be shorter
            // than the number of entries.
            if (o instanceof JSONObject) {
                VideoScheduleItemBlock block = fromJSONObject((JSONObject) o);
                blockList.add(block);
            }
        }

        VideoScheduleItemBlock[] blockArray = new VideoScheduleItemBlock[blockList.size()];
        blockList.toArray(blockArray);
        return blockArray;
    }

    protected VideoScheduleItemBlock setJSONObjectMappings(VideoScheduleItemBlock block,
            JSONObject object) {

        // Base mappings run first. Each page below is optional, and its setter is called only when
        // the key is present and not null, so an absent page leaves whatever the block already
        // holds for it.
        super.setJSONObjectMappings(block, object);

        if (ValidationHelper.JSONPropertySetNotNull(object, "currentPage")) {
            JSONObject page = (JSONObject) object.get("currentPage");
            LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> current = mapFromJSON(page);
            block.setChannelsCurrent(current);
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "pageUp")) {
            JSONObject page = (JSONObject) object.get("pageUp");
            LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> up = mapFromJSON(page);
            block.setChannelsUp(up);
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "pageDown")) {
            JSONObject page = (JSONObject) object.get("pageDown");
            LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> down = mapFromJSON(page);
            block.setChannelsDown(down);
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "pageLeft")) {
            JSONObject page = (JSONObject) object.get("pageLeft");
            LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> left = mapFromJSON(page);
            block.setChannelsLeft(left);
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "pageRight")) {
            JSONObject page = (JSONObject) object.get("pageRight");
            LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> right = mapFromJSON(page);
            block.setChannelsRight(right);
        }
        return block;
    }

    /**
     * Helper method which parses a channel listing data block
     * @param obj the root channel listing JSON object that has a "data" property that references
     * an object mapping channel ids to channel schedule arrays
     * @return a populated LinkedHashMap of channels to their live schedules
     */
    private LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> mapFromJSON(JSONObject obj) {
        LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> map =
            new LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>>();
        // Without a "data" object the map stays empty and comes back as an empty sorted map.
        if (ValidationHelper.JSONPropertySetNotNull(obj, "data")) {
            JSONObject data = (JSONObject) obj.get("data");
            for (Map.Entry<String,Object> entry : data.entrySet()) {
                ChannelFactory channelFactory = new ChannelFactory();
                String channelId = entry.getKey();
                // Each value must be a JSON array of objects; any other type fails the casts here
                // or in the inner loop with ClassCastException.
                JSONArray vidsJson = (JSONArray) entry.getValue();
                ArrayList<VideoScheduleItem> scheduleItems = new ArrayList<VideoScheduleItem>();
                // The channel is built from a synthetic object holding only isLive true and the
                // key as its id. The cast below relies on ChannelFactory returning a LiveChannel
                // for that input.
                JSONObject o = new JSONObject();
                o.put("isLive", true);
                o.put("id", channelId);
                LiveChannel channel = (LiveChannel) channelFactory.fromJSONObject(o);
                for (Object vidObj : vidsJson) {
                    JSONObject vidJson = (JSONObject) vidObj;
                    VideoScheduleItemFactory scheduleItemFactory = new VideoScheduleItemFactory();
                    VideoScheduleItem item = scheduleItemFactory.fromJSONObject(vidJson);
                    scheduleItems.add(item);
                    // Each item overwrites the channel number, so the last item's number wins. A
                    // channel whose array is empty gets no number here but is still added with an
                    // empty list.
                    channel.setChannelNumber(item.getChannelNumber());
                }

                map.put(channel, scheduleItems);
            }
        }
        return sortByKeys(map);
    }

    /**
     * Sort a channel listing map by keys in ascending order
     * @param map the map of channels to schedule items to be sorted
     * @return the map sorted in ascending order by key (channel number)
     */
    private LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>>
    sortByKeys(LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> map) {
        // Keys are copied into a list because a key set cannot be sorted in place. Rebuilding a
        // LinkedHashMap in the sorted order is what makes the map's iteration follow channel
        // number.
        LinkedList<LiveChannel> keys = new LinkedList<LiveChannel>(map.keySet());
        LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>> sortedMap =
            new LinkedHashMap<LiveChannel,ArrayList<VideoScheduleItem>>();

        // Sorting by channel number
        Collections.sort(keys, new LiveChannelNumberComparator());
        for (LiveChannel key : keys) {
            sortedMap.put(key, map.get(key));
        }
        return sortedMap;
    }
}
