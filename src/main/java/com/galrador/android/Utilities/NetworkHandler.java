/*
 * Asks the ConnectivityManager for the active network and reports true only when there is one and
 * it is connected.
 */
package com.galrador.android.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHandler {

	/**
	 * Whether the device has a connected network now. Safe from any thread; a null context or a
	 * failing lookup counts as offline.
	 */
	public static boolean isOnline(Context context) {
		try {
			// A null context throws here, and the catch turns that into false.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
