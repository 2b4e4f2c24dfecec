/*
 * Video bar parameters tied to one video; copy hands the same video object to the new instance and
 * then copies the inherited fields.
 */
package tv.aio.android.client.parameters;

import tv.aio.android.client.model.Video;

public class VideoBarRelatedParameters extends VideoBarParameters {
    private Video mVideo;

    public Video getVideo() {
        return mVideo;
    }

    public void setVideo(Video video) {
        mVideo = video;
    }

    @Override
    public VideoBarParameters copy() {
        VideoBarRelatedParameters videoBarRelatedParameters = new VideoBarRelatedParameters();
        videoBarRelatedParameters.setVideo(getVideo());

        super.copyFields(videoBarRelatedParameters);

        return videoBarRelatedParameters;
    }
}
