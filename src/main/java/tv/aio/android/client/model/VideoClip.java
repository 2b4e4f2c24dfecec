/*
 * Video clip whose channel id comes from its carrier text, flagged as external content, user
 * content or neither. The constructor starts both content flags at false, and
 * createShowHistoryString unboxes the external flag. That method returns the clip id as text only
 * for clips that are not external. An unset feedback value reads as false.
 */
package tv.aio.android.client.model;

import tv.aio.android.client.model.interfaces.ShowHistoryItem;

/**
 * 
 * Video clips could be from external content sources.
 * 
 */
public class VideoClip extends Video implements ShowHistoryItem {

    private String mCarrier;

    private Boolean mIsExternalContent;

    private Boolean mIsUserContent;

    private Boolean mVideoUserFeedback;

    private String mVideoUserFeedbackRating;

    private String mExternalContentSource;


    /**
     * Starting both flags at false keeps createShowHistoryString from unboxing null, unless a
     * setter later passes null.
     */
    public VideoClip() {
        setIsExternalContent(false);
        setIsUserContent(false);
    }

    @Override
    public Integer getChannelId() {
        // The carrier holds the channel id as text; anything non-numeric yields no id
        try {
            // Integer.valueOf also throws NumberFormatException for a null carrier, so an unset
            // carrier gives null as well. For example, "12" gives 12 and "abc" gives null.
            return Integer.valueOf(getCarrier());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    public Boolean getIsExternalContent() {
        return mIsExternalContent;
    }

    public void setIsExternalContent(Boolean isExternalContent) {
        mIsExternalContent = isExternalContent;
    }

    public Boolean getIsUserContent() {
        return mIsUserContent;
    }

    public void setIsUserContent(Boolean isUserContent) {
        mIsUserContent = isUserContent;
    }

    public Boolean getVideoUserFeedback() {
        if (mVideoUserFeedback == null) {
            return false;
        }
        return mVideoUserFeedback;
    }

    public void setVideoUserFeedback(Boolean videoUserFeedback) {
        mVideoUserFeedback = videoUserFeedback;
    }

    public String getVideoUserFeedbackRating() {
        return mVideoUserFeedbackRating;
    }

    public void setVideoUserFeedbackRating(String videoUserFeedbackRating) {
        mVideoUserFeedbackRating = videoUserFeedbackRating;
    }

    public String getExternalContentSource() {
        return mExternalContentSource;
    }

    public void setExternalContentSource(String externalContentSource) {
        mExternalContentSource = externalContentSource;
    }

    @Override
    public String createShowHistoryString() {
        // Example: id 42 with external false gives "42", while external true gives null.
        return getIsExternalContent() ? null : Integer.toString(getId());
    }
}
