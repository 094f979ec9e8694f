package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in (stubs/) for the push service: the receiver the manifest declares for the push
 * service's registration and message broadcasts; it hands each to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Unlike the GCM library's receiver, no wake lock is held while the service starts.
			GCMRegistrar.deliver(context, new Intent(intent));
		} catch (Exception e) {
			// the push is lost, as when the service cannot start
		}
	}
}
