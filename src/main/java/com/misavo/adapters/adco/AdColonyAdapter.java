/*
 * Adapts the AdColony SDK to the AbstractAdapter event flow. initialize reads appId and zoneId and
 * checks the zone status. A zone that is loading or not yet configured registers an availability
 * listener, then polls every 500 ms until the listener sets initialized, which sends AdLoaded, or
 * until the init timeout, which sends error 901. startAd builds a native view added to this
 * layout, or an interstitial shown by the SDK. Interstitial callbacks reach the adapter that
 * showed the ad through the static adapterRealInstance. destroy stops polling, removes the
 * listener and the native view, and clears that static reference.
 */
package com.misavo.adapters.adco;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyInterstitialAd;
import com.jirbo.adcolony.AdColonyNativeAdView;
import com.misavo.library.adapters.AbstractAdapter;
import com.misavo.library.adapters.AdapterFeature;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;

import java.util.Date;

public class AdColonyAdapter extends AbstractAdapter {
    /**
     * This is the wall-clock time in ms when polling started. The poll subtracts it from the
     * current time.
     */
    private long timestampInit=0;
    /**
     * These fields are static, so they are shared by every adapter instance. A later startAd on
     * any instance replaces the ad objects of an earlier one.
     */
    private static AdColonyInterstitialAd adcolonyAd=null;
    private static AdColonyNativeAdView adNativeView=null;
    /**
     * Set only when an interstitial is shown, and cleared in destroy. SDK callbacks go to this
     * instance and not to the adapter that built the listener.
     */
    private static AdColonyAdapter adapterRealInstance=null;
    private Activity activity;
    private String zoneId;
    private boolean zoneIsNative = false;
    /**
     * Set to true only by the availability listener when the reported zone matches zoneId. The
     * poll reads it.
     */
    private boolean initialized = false;

    public AdColonyAdapter(Context context) {
        super(context);
    }

    /**
     * If adapterRealInstance is null, for example after destroy, the callbacks are dropped.
     */
    private AdColonyAdListener adcolonyAdListener = new AdColonyAdListener() {
        @Override
        public void onAdColonyAdStarted(AdColonyAd ad) {
            if(adapterRealInstance!=null)
                adapterRealInstance.onAdColonyAdStarted(ad);
        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
            if(adapterRealInstance!=null)
                adapterRealInstance.onAdColonyAdCompleted(ad);
        }
    };

    /**
     * A no-argument Handler is bound to the Looper of the thread that builds the adapter, so
     * polling runs on that thread.
     */
    private Handler handler = new Handler();

    private AdColonyAdAvailabilityListener adColonyAvailabilityListener= new AdColonyAdAvailabilityListener() {
        @Override
        public void onAdColonyAdAvailabilityChange(boolean bAvailable, String zone_id) {
            Debug.v("onAdColonyAdAvailabilityChange() available=" + bAvailable + " zone_id=" + zone_id);
            // zoneId is non-null here, because the listener is registered only after the null
            // check. The match ignores case, and other zones are only logged.
            if(zoneId.equalsIgnoreCase(zone_id))
                initialized = true;
            else
                Debug.w("AdColony has initialized a different zone id " + zone_id );
        }
    };

    @Override
    public String getTAG() {
        return "ADCO";
    }

    private Runnable initIntervalRunnable = new Runnable() {
        public void run() {
            // For example, if the poll started at 1000 and it is now 3600, msAgo is 2600.
            double msAgo = new Date().getTime() - timestampInit;

            // Each run either reports success, reports a timeout, or schedules itself again in 500
            // ms. So each polling chain sends AdLoaded or error 901 only once.
            if (initialized) {
                Debug.v("AdColony ready in " + msAgo + "ms. statusForZone="+AdColony.statusForZone(zoneId));
                dispatchEvent(new VPAIDEvent("AdLoaded"));
            }
            else if(msAgo >= getTimeoutInit()) {
                dispatchErrorEvent(901,"AdColony init timeout in " + msAgo + "ms");
            }
            else{
                handler.postDelayed(initIntervalRunnable,500);
            }
        }
    };

    @Override
    protected void initialize() {
        Debug.v("Initializing AdColony Adapter");
        Context context = getContext();
        // A context that is not an Activity leaves activity null, and initialization fails with
        // 901.
        activity = context instanceof Activity ? (Activity)context : null;
        String appId = getThirdPartyParameter("appId");
        zoneId = getThirdPartyParameter("zoneId");

        zoneIsNative = false;
        initialized = false;

        if(activity==null) {
            Debug.e("Failed to init AdColony, context is not an activity");
            dispatchErrorEvent(901, "AdColony init failed, context is not an activity");
        }
        else if(appId==null || zoneId==null) {
            Debug.e("Failed to init AdColony, insufficient parameters");
            dispatchErrorEvent(901, "AdColony init failed, insufficient parameters");
        }
        else {
            String status = AdColony.statusForZone(zoneId);
            Debug.v("AdColony appId=" + appId + " zoneId=" + zoneId + " statusForZone()=" + status);
            // "off" and "invalid" fail at once. "loading" polls without configuring again, and
            // "active" loads at once. Any other status calls configure and then polls.
            if (status.equalsIgnoreCase("off") || status.equalsIgnoreCase("invalid"))
                dispatchErrorEvent(901, "AdColony statusForZone=" + status + " for zoneId=" + zoneId);
            else {
                if(status.equalsIgnoreCase("loading")) {
                    Debug.v("AdColony zone is still loading...");
                    timestampInit = new Date().getTime(); //Set the timestamp to check the latency
                    // The listener is removed before it is added, so calling initialize again does
                    // not register it twice.
                    AdColony.removeAdAvailabilityListener(adColonyAvailabilityListener);
                    AdColony.addAdAvailabilityListener(adColonyAvailabilityListener);
                    handler.postDelayed(initIntervalRunnable,500);
                }
                else if(status.equalsIgnoreCase("active")) {
                    Debug.v("AdColony zone ready. Ads available... ");
                    dispatchEvent(new VPAIDEvent("AdLoaded"));
                }
                else{
                    Debug.v("AdColony.configure() appId=" + appId + " zoneId=" + zoneId);
                    timestampInit = new Date().getTime(); //Set the timestamp to check the latency
                    AdColony.removeAdAvailabilityListener(adColonyAvailabilityListener);
                    AdColony.addAdAvailabilityListener(adColonyAvailabilityListener);                
                    AdColony.configure(activity, "version:1.0,store:google", appId, zoneId);
                    handler.postDelayed(initIntervalRunnable,500);
                }
            }
        }
    }

    @Override
    public void startAd() {
        // The native check is repeated on each call and depends on initialize having set zoneId
        // and activity.
        zoneIsNative = AdColony.isZoneNative(zoneId);
        Debug.v("AdColony startAd() zoneId=" + zoneId + " isNative=" + zoneIsNative);

        if(zoneIsNative) {
            float density = getResources().getDisplayMetrics().density;
            // The 300 dp value becomes physical pixels: a density of 2.0 gives 600.
            adNativeView = new AdColonyNativeAdView(activity,zoneId,(int)(300*density));
        }
        else adcolonyAd = new AdColonyInterstitialAd(zoneId).withListener(adcolonyAdListener);

        // Only the ad type that matches this zone is shown.
        if (!zoneIsNative && adcolonyAd !=null && adcolonyAd.isReady() ) {
            Debug.d("AdColony started in " + this);
            // Set only on the interstitial path, because the native path sends its start events
            // directly.
            adapterRealInstance = this;
            adcolonyAd.show();
        }
        else if(zoneIsNative && adNativeView !=null && adNativeView.isReady()) {
            String advName = adNativeView.getAdvertiserName();
            String title = adNativeView.getTitle();
            String desc = adNativeView.getDescription();
            adNativeView.getAdvertiserImage();

            adNativeView.setMuted(false);
            addView(adNativeView);
            Debug.d("AdColony start native ad."
                    + " Advertiser='" + advName + "'"
                    + " Title='" + title + "'"
                    + " desc=" + desc);
            // The native path sends all three start events at once, because no SDK listener is
            // attached to it.
            dispatchEvent(new VPAIDEvent("AdStarted"));
            dispatchEvent(new VPAIDEvent("AdVideoStart"));
            dispatchEvent(new VPAIDEvent("AdImpression"));
        }
        else {
            dispatchErrorEvent(901,"AdColony no ads available on startAd()");
        }
    }

    private void onAdColonyAdStarted(AdColonyAd ad) {
        Debug.d("AdColony ad started " + this);
        dispatchEvent(new VPAIDEvent("AdStarted"));
        dispatchEvent(new VPAIDEvent("AdVideoStart"));
        dispatchEvent(new VPAIDEvent("AdImpression"));
    }

    private void onAdColonyAdCompleted(AdColonyAd ad) {
        Debug.d("AdColony ad finished " + this);

        // The SDK reports no progress, so a shown ad sends every quartile and AdStopped together
        // when it ends. Any other outcome is logged and reported as 901.
        if(ad.shown()) {
            Debug.v("AdColony ad.shown()");
            dispatchEvent(new VPAIDEvent("AdVideoFirstQuartile"));
            dispatchEvent(new VPAIDEvent("AdVideoMidpoint"));
            dispatchEvent(new VPAIDEvent("AdVideoThirdQuartile"));
            dispatchEvent(new VPAIDEvent("AdVideoComplete"));
            dispatchEvent(new VPAIDEvent("AdStopped"));
        }
        else {
            if(ad.canceled())
                Debug.v("AdColony ad.canceled()");
            else if(ad.noFill())
                Debug.v("AdColony ad.noFill()");
            else if(ad.skipped())
                Debug.v("AdColony ad.skipped()");
            else
                Debug.w("AdColony unknown ad status.");

            dispatchErrorEvent(901,"AdColony no fill");
        }
    }


    @Override
    public void pauseAd() {
    }

    @Override
    public void resumeAd() {
        // Only an interstitial that exists, is ready and has been shown is resumed. Native ads are
        // never resumed.
        if(activity != null && adcolonyAd != null && adcolonyAd.isReady() && adcolonyAd.shown()){
            Debug.v("AdColony.resume(activity)");
            AdColony.resume(activity);
        }
    }

    @Override
    public void stopAd() {
        Debug.v("AdColony.cancelVideo()");
        // cancelVideo is a global SDK call and is not tied to this adapter's ad.
        AdColony.cancelVideo();
    }

    @Override
    public void skipAd() {
        Debug.v("AdColony Adapter does not implement skipAd()");
    }

    @Override
    public float getAdDuration() {
        // This returns a fixed -2, as do the remaining-time getters. No timing is read from the
        // SDK.
        return -2;
    }

    @Override
    public float getAdRemainingTime() {
        return -2;
    }

    @Override
    public boolean getAdSkippableState() {
        return false;
    }

    @Override
    public float getAdSkippableRemainingTime() {
        return -2;
    }

    @Override
    public void destroy() {
        Debug.v("AdColony destroy");
        // Stopping the pending poll means no AdLoaded or timeout event arrives after destroy.
        handler.removeCallbacks(initIntervalRunnable);
        AdColony.removeAdAvailabilityListener(adColonyAvailabilityListener);
        // The view is removed only if it is still attached to this adapter. Because the field is
        // static, a view attached to another instance stays.
        if(adNativeView != null && adNativeView.getParent()==this) {
            removeView(adNativeView);
            adNativeView=null;
        }
        // Clearing this makes any later interstitial callbacks do nothing.
        adapterRealInstance=null;
    }

    @Override
    public boolean supportsFeature(AdapterFeature feature) {
        // This adapter reports no optional features.
        return false;
    }
}
