/*
 * Video bar parameters for one channel, identified both by a string id and a numeric id, plus a
 * live flag. copy sets these three fields on a new instance. It then lets copyFields transfer the
 * inherited paging, title, resource, arrow index, id and channel bar fields, so the copy carries
 * every field of the original.
 */
package tv.aio.android.client.parameters;

public class VideoBarChannelParameters extends VideoBarParameters {
    private String mChannelStringId;
    private boolean mIsLiveChannel;
    private int mChannelId;

    public String getChannelStringId() {
        return mChannelStringId;
    }

    public void setChannelStringId(String channelId) {
        this.mChannelStringId = channelId;
    }

    public boolean getIsLiveChannel() {
        return mIsLiveChannel;
    }

    public void setIsLiveChannel(boolean isLiveChannel) {
        mIsLiveChannel = isLiveChannel;
    }

    /**
     * Gets the channel id
     */
    public int getChannelId() {
        return mChannelId;
    }

    /**
     * Sets the channel id
     */
    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    @Override
    public VideoBarParameters copy() {
        VideoBarChannelParameters videoBarChannelParameters = new VideoBarChannelParameters();
        videoBarChannelParameters.setChannelStringId(getChannelStringId());
        videoBarChannelParameters.setIsLiveChannel(getIsLiveChannel());
        videoBarChannelParameters.setChannelId(getChannelId());

        super.copyFields(videoBarChannelParameters);

        return videoBarChannelParameters;
    }
}
