package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the legacy Crashlytics crash reporting SDK, which no registry here serves.
 * Nothing is reported.
 */
public class Crashlytics {

	private Crashlytics() {
	}

	public static void start(Context context) {
	}
}
