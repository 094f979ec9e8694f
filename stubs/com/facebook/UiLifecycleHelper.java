package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in (stubs/) for Facebook sign-in: keeps an active session (closed until a login) and hands
 * the activity's callback to it while the activity is in front.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.activeOrNew().addCallback(callback);
	}

	public void onResume() {
		Session.activeOrNew().addCallback(callback);
	}

	public void onPause() {
		Session.activeOrNew().removeCallback(callback);
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Empty here; the SDK's helper passes the result on to the active session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
