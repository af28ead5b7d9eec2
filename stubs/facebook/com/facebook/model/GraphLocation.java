// Stand-in for the Facebook Android SDK 3.0 GraphLocation (a user's city and country).
package com.facebook.model;

import org.json.JSONObject;

/**
 * A location with its city and country.
 */
public class GraphLocation {

	private final JSONObject mData;

	public GraphLocation(JSONObject data) {
		mData = data;
	}

	public String getCity() {
		return mData.optString("city", null);
	}

	public String getCountry() {
		return mData.optString("country", null);
	}
}
