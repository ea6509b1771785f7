/*
 * start ignores its Context and returns at once, unlike Crashlytics, which sets up crash reporting
 * there.
 */
package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-report SDK, which is not served here. It records and sends
 * nothing.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
