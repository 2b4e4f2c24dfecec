package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AdColony 2.x SDK, which no registry here serves: the SDK's state. It fetches no ads. Every zone is "unknown"
 * before configure(); the zones given to it are "loading", then on the main looper "active", with
 * an interstitial ready, and the availability listeners hear of each. A zone configure() was not
 * given is "invalid".
 */
public class AdColony {
	/** How long a shown ad plays. */
	public static final long AD_DURATION_MS = 5000;

	private static final Map<String, String> sZoneStatus = new HashMap<String, String>();
	private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners =
			new CopyOnWriteArrayList<AdColonyAdAvailabilityListener>();
	private static boolean sConfigured;
	private static AdColonyInterstitialAd sPlaying;

	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		sConfigured = true;
		for (final String zoneId : zoneIds) {
			sZoneStatus.put(zoneId, "loading");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					sZoneStatus.put(zoneId, "active");
					for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners) {
						listener.onAdColonyAdAvailabilityChange(true, zoneId);
					}
				}
			});
		}
	}

	public static String statusForZone(String zoneId) {
		if (!sConfigured) return "unknown";
		String status = sZoneStatus.get(zoneId);
		return status == null ? "invalid" : status;
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		sAvailabilityListeners.add(listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		sAvailabilityListeners.remove(listener);
	}

	/** No zone serves native ads here. */
	public static boolean isZoneNative(String zoneId) {
		return false;
	}

	/** An ad here keeps playing while its activity is paused, so there is nothing to resume. */
	public static void resume(Activity activity) {
	}

	/** Cancels the ad that is playing, if any. */
	public static void cancelVideo() {
		if (sPlaying != null) sPlaying.cancel();
	}

	static void setPlaying(AdColonyInterstitialAd ad) {
		sPlaying = ad;
	}
}
