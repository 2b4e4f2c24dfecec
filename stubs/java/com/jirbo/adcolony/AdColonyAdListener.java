package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which no registry here serves: hears an ad start and its attempt finish. */
public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
