package com.google.analytics.tracking.android;

/**
 * Stand-in (stubs/) for the analytics service: its verbose log goes to Android's log.
 */
public class Log {
	public static void v(String message) {
		android.util.Log.v("Analytics", message);
	}
}
