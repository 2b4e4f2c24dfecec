package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which no registry here serves: an ad, and how its attempt ended. */
public abstract class AdColonyAd {
	boolean mShown;
	boolean mCanceled;
	boolean mNoFill;

	/** True once the ad has played to its end. */
	public boolean shown() {
		return mShown;
	}

	public boolean canceled() {
		return mCanceled;
	}

	public boolean noFill() {
		return mNoFill;
	}

	/** No ad can be skipped here. */
	public boolean skipped() {
		return false;
	}
}
