package com.misavo.library.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Misavo ad SDK, which no registry here serves: hands each event to the listeners of its type. */
public class VPAIDEventDispatcher {
	private final Map<String, List<VPAIDEventListener>> mListeners = new HashMap<String, List<VPAIDEventListener>>();

	public void addEventListener(String type, VPAIDEventListener listener) {
		List<VPAIDEventListener> listeners = mListeners.get(type);
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<VPAIDEventListener>();
			mListeners.put(type, listeners);
		}
		listeners.add(listener);
	}

	public void dispatchEvent(VPAIDEvent event) {
		List<VPAIDEventListener> listeners = mListeners.get(event.getType());
		if (listeners == null) return;
		for (VPAIDEventListener listener : listeners) {
			listener.onEvent(event);
		}
	}
}
