package com.google.android.gms.ads;

/**
 * Stand-in (stubs/) for the ad service: a request for an ad, optionally aimed at a gender.
 */
public class AdRequest {
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	/** The reason every load fails here: no ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public Builder setGender(int gender) {
			// The gender is ignored, where the Mobile Ads builder keeps it for ad targeting.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
