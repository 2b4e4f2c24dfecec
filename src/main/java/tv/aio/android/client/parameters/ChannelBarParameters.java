/*
 * Holds the state of a paged channel bar: the selected channel, the active channel filter (type,
 * string and display name), a live-only flag and a search channel index, added to the paging
 * fields it inherits. The copy constructor first runs the parent copy constructor, then copies
 * each field of its own through the getters. Because of that, a copy never holds a null filter
 * type or filter string. The channel object is shared between the original and the copy, not
 * duplicated.
 */
package tv.aio.android.client.parameters;

import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.ChannelFilter;

public class ChannelBarParameters extends PagingHorizontalScrollViewParameters {
    private Channel mChannel;
    private String mChannelFilterDisplayName;
    private String mChannelFilterString;
    private ChannelFilter.ChannelFilterType mChannelFilterType;
    private boolean mIsLiveOnly;
    private int mSearchChannelIndex;

    public ChannelBarParameters() {
    }

    /**
     * Creates a ChannelBarParameters that is filled with parameters from the other
     *
     * @param channelBarParameters ChannelBarParameters to copy over the fields
     */
    public ChannelBarParameters(ChannelBarParameters channelBarParameters) {
        // The parent constructors accept null, so a null argument leaves every field at its
        // default.
        super(channelBarParameters);
        if (channelBarParameters != null) {
            setChannel(channelBarParameters.getChannel());
            setChannelFilterDisplayName(channelBarParameters.getChannelFilterDisplayName());
            setChannelFilterString(channelBarParameters.getChannelFilterString());
            setChannelFilterType(channelBarParameters.getChannelFilterType());
            setLiveOnly(channelBarParameters.isLiveOnly());
            setSearchChannelIndex(channelBarParameters.getSearchChannelIndex());
        }

    }

    public Channel getChannel() {
        return mChannel;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public ChannelFilter.ChannelFilterType getChannelFilterType() {
        // Defaults lazily to ALL, so callers never see null; setting null makes the next read
        // return ALL again.
        if (mChannelFilterType == null) {
            mChannelFilterType = ChannelFilter.ChannelFilterType.ALL;
        }
        return mChannelFilterType;
    }

    public void setChannelFilterType(ChannelFilter.ChannelFilterType channelFilterType) {
        mChannelFilterType = channelFilterType;
    }

    public String getChannelFilterString() {
        // The same lazy default applies here: a null string reads back as empty.
        if (mChannelFilterString == null) {
            mChannelFilterString = "";
        }
        return mChannelFilterString;
    }

    public void setChannelFilterString(String channelFilterString) {
        mChannelFilterString = channelFilterString;
    }

    public String getChannelFilterDisplayName() {
        return mChannelFilterDisplayName;
    }

    public void setChannelFilterDisplayName(String channelFilterDisplayName) {
        mChannelFilterDisplayName = channelFilterDisplayName;
    }

    public int getSearchChannelIndex() {
        return mSearchChannelIndex;
    }

    public void setSearchChannelIndex(int searchChannelIndex) {
        mSearchChannelIndex = searchChannelIndex;
    }

    public boolean isLiveOnly() {
        return mIsLiveOnly;
    }

    public void setLiveOnly(boolean isLiveOnly) {
        this.mIsLiveOnly = isLiveOnly;
    }
}
