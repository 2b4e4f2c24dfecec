package com.misavo.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventDispatcher;
import com.misavo.library.events.VPAIDEventListener;

import java.util.Map;

/**
 * Stand-in for the Misavo ad SDK, which no registry here serves: the view an ad plays in. It fetches no ad and shows a plain
 * panel. initAd() loads the ad ("AdLoaded", or "AdError" without a publisher id); startAd()
 * plays it ("AdStarted") for AD_DURATION_MS, then "AdVideoComplete" and "AdStopped" follow. Every
 * event is posted on the main looper.
 */
public class AdView extends FrameLayout {
	public static final long AD_DURATION_MS = 5000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final VPAIDEventDispatcher mEventDispatcher = new VPAIDEventDispatcher();
	/** The uptime the playing ad ends at; 0 before it starts. */
	private long mEndsAt;

	public AdView(Context context) {
		super(context);
		TextView panel = new TextView(context);
		panel.setText("Advertisement");
		panel.setTextColor(Color.WHITE);
		panel.setBackgroundColor(Color.DKGRAY);
		panel.setGravity(Gravity.CENTER);
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addEventListener(String type, VPAIDEventListener listener) {
		mEventDispatcher.addEventListener(type, listener);
	}

	public void initAd(Map<String, String> parameters) {
		dispatchLater(parameters.get("LR_PUBLISHER_ID") == null ? "AdError" : "AdLoaded", 0);
	}

	public void startAd() {
		mEndsAt = SystemClock.uptimeMillis() + AD_DURATION_MS;
		dispatchLater("AdStarted", 0);
		dispatchLater("AdVideoComplete", AD_DURATION_MS);
		dispatchLater("AdStopped", AD_DURATION_MS);
	}

	public void stopAd() {
		mHandler.removeCallbacksAndMessages(null);
		mEndsAt = 0;
		dispatchLater("AdStopped", 0);
	}

	/** Seconds left of the playing ad; 0 when none plays. */
	public float getAdRemainingTime() {
		return Math.max(0, mEndsAt - SystemClock.uptimeMillis()) / 1000f;
	}

	private void dispatchLater(final String type, long delayMs) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEventDispatcher.dispatchEvent(new VPAIDEvent(type));
			}
		}, delayMs);
	}
}
