package com.misavo.library.dev;

import android.util.Log;

/** Stand-in for the Misavo ad SDK, which no registry here serves: the library's log. */
public class Debug {
	private static final String LOG_TAG = "Misavo";

	private Debug() {
	}

	public static void v(String msg) {
		Log.v(LOG_TAG, msg);
	}

	public static void d(String msg) {
		Log.d(LOG_TAG, msg);
	}

	public static void w(String msg) {
		Log.w(LOG_TAG, msg);
	}

	public static void e(String msg) {
		Log.e(LOG_TAG, msg);
	}
}
