/*
 * Checks the AdColony adapter only through the VPAID events it fires. load creates it by
 * reflection with an activity as its Context, registers one listener per type in EVENTS that
 * records each event's type in mHeard, calls initAd and then advances the main looper by a second.
 * With appId and zoneId the result is AdLoaded alone, and startAd then adds the playback stages in
 * order. Without zoneId the only event is AdError.
 */
package com.misavo.adapters.adco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.misavo.library.adapters.AbstractAdapter;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AdColony plug-in as the Misavo library uses it: loaded by name, given the ad's third-party
 * parameters, initialized and started, against the AdColony stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {
	/**
	 * Each type the tests expect must be listed, because a type left out gets no listener and
	 * would be missing from mHeard.
	 */
	private static final List<String> EVENTS = Arrays.asList("AdLoaded", "AdError", "AdStarted", "AdVideoStart",
			"AdImpression", "AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdStopped");

	/**
	 * JUnit makes a new test instance for each test method, so each test starts with an empty
	 * list.
	 */
	private final List<String> mHeard = new ArrayList<String>();

	private AbstractAdapter load(Map<String, String> parameters) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AbstractAdapter adapter = (AbstractAdapter) Class.forName("com.misavo.adapters.adco.AdColonyAdapter")
				.getConstructor(Context.class).newInstance(activity);
		for (String type : EVENTS) {
			adapter.addEventListener(type, new VPAIDEventListener() {
				@Override
				public void onEvent(VPAIDEvent event) {
					mHeard.add(event.getType());
				}
			});
		}
		adapter.initAd(parameters);
		// idleFor moves the paused main looper's clock forward, so tasks posted with up to a
		// second's delay run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return adapter;
	}

	@Test
	public void anInterstitialLoadsPlaysAndReportsEachStage() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", "app-aio");
		parameters.put("zoneId", "zone-preroll");
		AbstractAdapter adapter = load(parameters);
		assertEquals(Arrays.asList("AdLoaded"), mHeard);

		adapter.startAd();
		// Six seconds of looper time let the delayed quartile and completion events all fire
		// before the full order is compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(Arrays.asList("AdLoaded", "AdStarted", "AdVideoStart", "AdImpression", "AdVideoFirstQuartile",
				"AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdStopped"), mHeard);
		adapter.destroy();
	}

	@Test
	public void withoutAZoneTheAdapterReportsAnError() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", "app-aio");
		load(parameters);
		assertEquals(Arrays.asList("AdError"), mHeard);
	}
}
