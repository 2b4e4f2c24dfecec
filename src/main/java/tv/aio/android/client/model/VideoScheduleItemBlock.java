package tv.aio.android.client.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 
 * Holds schedule items grouped by channel for the current block and its neighbours.
 * 
 */
public class VideoScheduleItemBlock extends BaseAioModel {

    /**
     * Each map is keyed by channel, and LinkedHashMap keeps channels in insertion order for
     * iteration.
     */
    private LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsCurrent;

    private LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsDown;

    private LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsLeft;

    private LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsRight;

    private LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsUp;

    /**
     * Merges the blockToMerge into this block. For any data arrays present in blockToMerge, these
     * will be completely overwritten in this block.
     * 
     * @param blockToMerge The VideoScheduleItemBlock to merge into this one.
     */
    public void mergeBlock(VideoScheduleItemBlock blockToMerge) {
        // blockToMerge must not be null. Each section is replaced whole when present, even if
        // empty. Null sections leave this block's data as it was. The maps are assigned by
        // reference, not copied, so later changes to blockToMerge's maps also show up here.
        if (blockToMerge.getChannelsCurrent() != null) {
            setChannelsCurrent(blockToMerge.getChannelsCurrent());
        }
        if (blockToMerge.getChannelsDown() != null) {
            setChannelsDown(blockToMerge.getChannelsDown());
        }
        if (blockToMerge.getChannelsLeft() != null) {
            setChannelsLeft(blockToMerge.getChannelsLeft());
        }
        if (blockToMerge.getChannelsUp() != null) {
            setChannelsUp(blockToMerge.getChannelsUp());
        }
        if (blockToMerge.getChannelsRight() != null) {
            setChannelsRight(blockToMerge.getChannelsRight());
        }
    }

    /**
     * @return the mChannelsCurrent
     */
    public LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> getChannelsCurrent() {
        return mChannelsCurrent;
    }

    /**
     * @param mChannelsCurrent the mChannelsCurrent to set
     */
    public void setChannelsCurrent(LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsCurrent) {
        // Stores the reference passed in; null clears the section.
        this.mChannelsCurrent = mChannelsCurrent;
    }

    /**
     * @return the mChannelsDown
     */
    public LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> getChannelsDown() {
        return mChannelsDown;
    }

    /**
     * @param mChannelsDown the mChannelsDown to set
     */
    public void setChannelsDown(LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsDown) {
        this.mChannelsDown = mChannelsDown;
    }

    /**
     * @return the mChannelsLeft
     */
    public LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> getChannelsLeft() {
        return mChannelsLeft;
    }

    /**
     * @param mChannelsLeft the mChannelsLeft to set
     */
    public void setChannelsLeft(LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsLeft) {
        this.mChannelsLeft = mChannelsLeft;
    }

    /**
     * @return the mChannelsRight
     */
    public LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> getChannelsRight() {
        return mChannelsRight;
    }

    /**
     * @param mChannelsRight the mChannelsRight to set
     */
    public void setChannelsRight(LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsRight) {
        this.mChannelsRight = mChannelsRight;
    }

    /**
     * @return the mChannelsUp
     */
    public LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> getChannelsUp() {
        return mChannelsUp;
    }

    /**
     * @param mChannelsUp the mChannelsUp to set
     */
    public void setChannelsUp(LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> mChannelsUp) {
        this.mChannelsUp = mChannelsUp;
    }

}
