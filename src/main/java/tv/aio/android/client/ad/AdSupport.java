/*
 * Decides, for each video the user requests, whether an ad plays first. One shared instance is
 * picked from the server config's ad type: time-based, click-based or disabled. shouldPlayAd
 * filters out live, paid and passthrough videos before asking the subclass rule, so subclass
 * counters and timers advance only for eligible videos.
 */
package tv.aio.android.client.ad;

import android.util.Log;

import org.joda.time.Minutes;

import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.ServerConfig;

public abstract class AdSupport {
    /**
     * Set once by createFromServerConfig and not replaced afterwards.
     */
    private static volatile AdSupport mInstance;
    private static final String LOG_TAG = AdSupport.class.getSimpleName();

    public static synchronized AdSupport getInstance(){
        // Until an instance has been created, each call returns a new disabled instance that is
        // not stored, so no ads play.
        return mInstance == null ? new AdSupportDisabled() : mInstance;
    }

    public static synchronized void createFromServerConfig(ServerConfig serverConfig) {
        // The first call wins; later calls with a different config are ignored.
        if (mInstance == null) {
            synchronized (AdSupport.class) {
                if (mInstance == null) {
                    mInstance = instantiateFromServerConfig(serverConfig);
                }
            }
        }
    }

    private static AdSupport instantiateFromServerConfig(ServerConfig serverConfig){
        AdSupport adSupport;

        ServerConfig.AdsType adsType = serverConfig.getAdsType();
        switch (adsType)
        {
            case TIME_BASED:
            {
                Minutes timeBetweenAds = serverConfig.getAdsTimeMinsBetween();
                adSupport = new AdSupportTimeBased(timeBetweenAds);
                break;
            }
            case CLICK_BASED:
            {
                int videosBetweenAds = serverConfig.getAdsPlaylistClicksInterval();
                adSupport = new AdSupportClickBased(videosBetweenAds);
                break;
            }
            // Unknown ad types are logged and fall back to no ads.
            default:
            {
                Log.e(LOG_TAG,"unknown ad support type: " + adsType);
                adSupport = new AdSupportDisabled();
            }
        }

        return adSupport;
    }

    //Determines whether an ad should be shown
    public boolean shouldPlayAd(BaseAioVideo userRequestedVideo) {
        // The && short-circuits, so the subclass rule and its state are untouched for ineligible
        // videos.
        return isAdSupportedVideo(userRequestedVideo) && adSupportSpecificShouldPlayAd();
    }

    //Checks for any type of video that does NOT want an ad response (live, paid, passthrough)
    private boolean isAdSupportedVideo(BaseAioVideo video){
        // Calling equals on the literal means a null video type counts as ad-supported.
        boolean isAdSupported = !(video.isLive() || video.isPaid() || "passthrough".equals(video.getVideoType()));
        return isAdSupported;
    }

    protected abstract boolean adSupportSpecificShouldPlayAd();
}
