/*
 * A class here; the SDK's GraphLocation is an interface.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in (stubs/) for Facebook sign-in: the location ({city, ...}) of a GraphPlace.
 */
public class GraphLocation {
	private final JSONObject json;

	public GraphLocation(JSONObject json) {
		this.json = json;
	}

	public String getCity() {
		return json.optString("city", null);
	}
}
