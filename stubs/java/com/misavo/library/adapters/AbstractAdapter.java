package com.misavo.library.adapters;

import android.content.Context;
import android.widget.FrameLayout;

import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventDispatcher;
import com.misavo.library.events.VPAIDEventListener;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Misavo ad SDK, which no registry here serves: the base of the plug-in adapters that play another network's
 * ad inside the library's view. The library hands an adapter the third-party parameters of the ad
 * through initAd(), which initializes it; the adapter's VPAID events reach the listeners added
 * with addEventListener().
 */
public abstract class AbstractAdapter extends FrameLayout {
	private static final long TIMEOUT_INIT_MS = 10000;

	private final VPAIDEventDispatcher mEventDispatcher = new VPAIDEventDispatcher();
	private Map<String, String> mThirdPartyParameters = Collections.emptyMap();

	public AbstractAdapter(Context context) {
		super(context);
	}

	public void initAd(Map<String, String> thirdPartyParameters) {
		mThirdPartyParameters = thirdPartyParameters;
		initialize();
	}

	public void addEventListener(String type, VPAIDEventListener listener) {
		mEventDispatcher.addEventListener(type, listener);
	}

	/** Returns the parameter, or null if the ad has none of that name. */
	protected String getThirdPartyParameter(String name) {
		return mThirdPartyParameters.get(name);
	}

	protected void dispatchEvent(VPAIDEvent event) {
		mEventDispatcher.dispatchEvent(event);
	}

	/** Logs the error and sends "AdError". */
	protected void dispatchErrorEvent(int code, String message) {
		Debug.e(getTAG() + " error " + code + ": " + message);
		dispatchEvent(new VPAIDEvent("AdError"));
	}

	/** Milliseconds the adapter may take to initialize. */
	protected long getTimeoutInit() {
		return TIMEOUT_INIT_MS;
	}

	public abstract String getTAG();

	protected abstract void initialize();

	public abstract void startAd();

	public abstract void pauseAd();

	public abstract void resumeAd();

	public abstract void stopAd();

	public abstract void skipAd();

	public abstract float getAdDuration();

	public abstract float getAdRemainingTime();

	public abstract boolean getAdSkippableState();

	public abstract float getAdSkippableRemainingTime();

	public abstract void destroy();

	public abstract boolean supportsFeature(AdapterFeature feature);
}
