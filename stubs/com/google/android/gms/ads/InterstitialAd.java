package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in (stubs/) for the ad service: a full-screen ad that never loads, so isLoaded stays false
 * and show does nothing.
 */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false, where the SDK's turns true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
