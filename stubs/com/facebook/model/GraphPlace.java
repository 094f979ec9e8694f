/*
 * A class here; the SDK's GraphPlace is an interface.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in (stubs/) for Facebook sign-in: a place ({name, location}) of a GraphUser.
 */
public class GraphPlace {
	private final JSONObject json;

	public GraphPlace(JSONObject json) {
		this.json = json;
	}

	public GraphLocation getLocation() {
		JSONObject location = json.optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}
}
