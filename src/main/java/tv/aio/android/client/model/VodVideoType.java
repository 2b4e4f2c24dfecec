package tv.aio.android.client.model;

/**
 * Type of VoD video, with a label and an adult flag.
 * 
 */
public class VodVideoType extends BaseAioModel {
    private String mLabel;

    /**
     * Defaults to false when never set.
     */
    private boolean mIsAdult;

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(final String label) {
        this.mLabel = label;
    }

    public boolean isAdult() {
        return mIsAdult;
    }

    public void setIsAdult(final boolean isAdult) {
        this.mIsAdult = isAdult;
    }

}
