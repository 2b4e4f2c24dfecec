package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdColony 2.x SDK, which no registry here serves: a full-screen video ad. It is ready while its zone is
 * active. Shown, it starts on the main looper and plays for AdColony.AD_DURATION_MS; an ad that is
 * not ready finishes at once unfilled, and a cancelled one finishes at once cancelled.
 */
public class AdColonyInterstitialAd extends AdColonyAd {
	private final String mZoneId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdColonyAdListener mListener;

	public AdColonyInterstitialAd(String zoneId) {
		mZoneId = zoneId;
	}

	public AdColonyInterstitialAd withListener(AdColonyAdListener listener) {
		mListener = listener;
		return this;
	}

	public boolean isReady() {
		return "active".equals(AdColony.statusForZone(mZoneId));
	}

	public void show() {
		if (!isReady()) {
			mNoFill = true;
			finishLater(0, false);
			return;
		}
		AdColony.setPlaying(this);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onAdColonyAdStarted(AdColonyInterstitialAd.this);
			}
		});
		finishLater(AdColony.AD_DURATION_MS, true);
	}

	void cancel() {
		mHandler.removeCallbacksAndMessages(null);
		mCanceled = true;
		finishLater(0, false);
	}

	private void finishLater(long delayMs, final boolean played) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mShown = played;
				AdColony.setPlaying(null);
				if (mListener != null) mListener.onAdColonyAdAttemptFinished(AdColonyInterstitialAd.this);
			}
		}, delayMs);
	}
}
