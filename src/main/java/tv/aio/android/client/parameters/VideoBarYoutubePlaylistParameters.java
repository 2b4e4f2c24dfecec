/*
 * Video bar parameters holding a playlist id. copy sets that id on a new instance before
 * copyFields fills in the inherited paging, title and channel bar fields.
 */
package tv.aio.android.client.parameters;

public class VideoBarYoutubePlaylistParameters extends VideoBarParameters {
    private String mPlaylistId;

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(String playlistId) {
        this.mPlaylistId = playlistId;
    }

    @Override
    public VideoBarParameters copy() {
        VideoBarYoutubePlaylistParameters videoBarYoutubePlaylistParameters = new VideoBarYoutubePlaylistParameters();
        videoBarYoutubePlaylistParameters.setPlaylistId(getPlaylistId());

        super.copyFields(videoBarYoutubePlaylistParameters);

        return videoBarYoutubePlaylistParameters;
    }
}
