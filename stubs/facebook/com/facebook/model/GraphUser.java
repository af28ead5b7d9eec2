// Stand-in for the Facebook Android SDK 3.0 GraphUser, read from a JSON object of the stand-in's
// account file.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A Facebook user's profile.
 */
public class GraphUser {

	private final JSONObject mData;

	public GraphUser(JSONObject data) {
		mData = data;
	}

	public String getId() {
		return mData.optString("id", null);
	}

	public String getName() {
		return mData.optString("name", null);
	}

	public String getFirstName() {
		return mData.optString("first_name", null);
	}

	public String getLastName() {
		return mData.optString("last_name", null);
	}

	public String getUsername() {
		return mData.optString("username", null);
	}

	/** Any profile field (e.g. "email", "gender"), or null. */
	public Object getProperty(String name) {
		return mData.opt(name);
	}

	/** Where the user lives, or null. */
	public GraphLocation getLocation() {
		JSONObject location = mData.optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}
}
