package com.misavo.library.events;

/** Stand-in for the Misavo ad SDK, which no registry here serves: hears the VPAID events of one type. */
public interface VPAIDEventListener {
	void onEvent(VPAIDEvent event);
}
