/*
 * Video bar parameters holding a search string. copy follows the other video bar types: it sets
 * the string on a new instance and then calls copyFields for the inherited fields.
 */
package tv.aio.android.client.parameters;

public class VideoBarYoutubeSearchParameters extends VideoBarParameters {
    private String mSearchString;

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        this.mSearchString = searchString;
    }

    @Override
    public VideoBarParameters copy() {
        VideoBarYoutubeSearchParameters videoBarYoutubeSearchParameters = new VideoBarYoutubeSearchParameters();
        videoBarYoutubeSearchParameters.setSearchString(getSearchString());

        super.copyFields(videoBarYoutubeSearchParameters);

        return videoBarYoutubeSearchParameters;
    }
}
