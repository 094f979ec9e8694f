package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in (stubs/) for the analytics service: takes the screens' starts and stops and sends
 * nothing.
 */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
