/*
 * A class over a JSONObject here; the SDK's GraphUser is an interface.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in (stubs/) for Facebook sign-in: a user read from the JSON the Graph API describes it with
 * (id, name, first_name, last_name, username, birthday "MM/dd/yyyy", email, gender, bio, location).
 */
public class GraphUser {
	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getFirstName() {
		return json.optString("first_name", null);
	}

	public String getLastName() {
		return json.optString("last_name", null);
	}

	public String getUsername() {
		return json.optString("username", null);
	}

	public String getBirthday() {
		return json.optString("birthday", null);
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}

	public GraphPlace getLocation() {
		JSONObject place = json.optJSONObject("location");
		return place == null ? null : new GraphPlace(place);
	}
}
