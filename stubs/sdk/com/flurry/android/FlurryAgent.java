/*
 * Every method ignores its arguments, so no API key is checked, unlike Flurry, which sends session
 * and event data to its service.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which is not served here. Sessions and events are
 * accepted and recorded nowhere.
 */
public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventName) {
	}
}
