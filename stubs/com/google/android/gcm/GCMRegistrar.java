package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in (stubs/) for the push service: keeps this device's registration id (made on the first
 * registration, kept in preferences) and hands registrations to the app's GCMIntentService as the
 * push service's answer would. Nothing here throws.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Does nothing, where the GCM library throws when the device has no push service.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** "" when not registered. */
	public static String getRegistrationId(Context context) {
		try {
			return preferences(context).getString(REGISTRATION_ID, "");
		} catch (Exception e) {
			return "";
		}
	}

	public static void register(Context context, String... senderIds) {
		try {
			String id = getRegistrationId(context);
			if (id.length() == 0) {
				// A random UUID made on the device, where the GCM library gets the id from the
				// push service's servers.
				id = UUID.randomUUID().toString();
				preferences(context).edit().putString(REGISTRATION_ID, id).commit();
			}
			deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", id));
		} catch (Exception e) {
			// a push registration that cannot be made leaves the app without pushes
		}
	}

	public static void unregister(Context context) {
		try {
			String id = getRegistrationId(context);
			preferences(context).edit().remove(REGISTRATION_ID).commit();
			deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", id));
		} catch (Exception e) {
			// nothing registered to take back
		}
	}

	public static void onDestroy(Context context) {
	}

	/** Starts the app's GCMIntentService ({package}.GCMIntentService) with the intent. */
	static void deliver(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
