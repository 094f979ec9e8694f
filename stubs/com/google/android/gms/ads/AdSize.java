package com.google.android.gms.ads;

/**
 * Stand-in (stubs/) for the ad service: the size of a banner.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
