package com.google.android.gms.ads;

/**
 * Stand-in (stubs/) for the ad service: told how loading an ad went.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
