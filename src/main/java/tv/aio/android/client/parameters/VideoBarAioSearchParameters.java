/*
 * Video bar parameters that add a search string. copy builds a new instance, sets the search
 * string, then fills in the inherited fields through copyFields.
 */
package tv.aio.android.client.parameters;

public class VideoBarAioSearchParameters extends VideoBarParameters {
    private String mSearchString;

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        this.mSearchString = searchString;
    }

    @Override
    public VideoBarParameters copy() {
        VideoBarAioSearchParameters videoBarAioSearchParameters = new VideoBarAioSearchParameters();
        videoBarAioSearchParameters.setSearchString(getSearchString());

        super.copyFields(videoBarAioSearchParameters);

        return videoBarAioSearchParameters;
    }
}
