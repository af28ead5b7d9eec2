package com.zenrovan.social_delivery.model;

import android.location.Location;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.json.JSONArray;

/**
 * A subcategory of a "category", with "name" and "icon"; shops point to it through their
 * "subCategory" relation.
 */
@ParseClassName("SubCategory")
public class SubCategory extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public SubCategory() {
	}

	/**
	 * The subcategories of a category, each as {objectId, name, icon: {url} or null, items: its
	 * number of shops}.
	 */
	public static void getByCategory(String categoryId, FunctionCallback<JSONArray> callback) {
		// This is the same cloud function as the near-me call. Without coordinates, every shop of
		// each subcategory counts.
		Cloud.call("subcategories_by_category", callback, "categoryId", categoryId);
	}

	/**
	 * Like {@link #getByCategory}, counting only the shops near the location and leaving out the
	 * subcategories without any.
	 */
	public static void getByCategoryNearMe(String categoryId, Location location, FunctionCallback<JSONArray> callback) {
		// The location must not be null. The latitude and longitude are what switch the function
		// to counting nearby shops only.
		Cloud.call("subcategories_by_category", callback, "categoryId", categoryId,
				"latitude", location.getLatitude(), "longitude", location.getLongitude());
	}
}
