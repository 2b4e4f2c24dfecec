package com.misavo.library.view;

import com.misavo.library.config.CoreError;
import com.misavo.library.dev.Debug;

/**
 * Stand-in for the Misavo ad SDK, which no registry here serves: the stream of a linear ad file, with the state the
 * StreamTimeoutWatcher beside it reads. Nothing in the app plays one; a core error is logged.
 */
class VideoStream {
	boolean stopped;
	String url;
	Object source;
	final Config config = new Config();

	static class Config {
		/** Milliseconds the stream may take before it has timed out. */
		long timeout = 10000;
	}

	void dispatchCoreError(CoreError error) {
		Debug.e("Video stream error " + error);
	}
}
