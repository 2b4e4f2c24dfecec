package com.misavo.library.events;

/** Stand-in for the Misavo ad SDK, which no registry here serves: a VPAID event, such as "AdLoaded" or "AdVideoComplete". */
public class VPAIDEvent {
	private final String mType;

	public VPAIDEvent(String type) {
		mType = type;
	}

	public String getType() {
		return mType;
	}
}
