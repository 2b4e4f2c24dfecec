package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which no registry here serves: hears ads become available in a zone. */
public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
