package tv.aio.android.client.model;

/**
 * Video advertisement.
 * 
 */
public class VideoAd extends BaseAioVideo {

    /**
     * Client ID for retrieving advertisement preroll.
     */
    private String mClientId;

    /**
     * Null until set; no check is applied to the value.
     */
    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }
}
