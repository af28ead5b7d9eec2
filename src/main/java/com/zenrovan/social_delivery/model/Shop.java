package com.zenrovan.social_delivery.model;

import android.app.Activity;
import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.zalnomex.android.utils.WSDCall;
import com.zenrovan.social_delivery.helper.SD;
import com.zenrovan.social_delivery.helper.Share;

import java.util.List;

/**
 * A shop: "name", "address", "phone" (list of numbers), "description", "icon", "location",
 * "rating", "isPremium" and the "subCategory" relation.
 */
@ParseClassName("Shop")
public class Shop extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public Shop() {
	}

	public String getName() {
		return getString("name");
	}

	/** The address, "" when there is none. */
	public String getAddress() {
		// Returns "" instead of null, so callers can join text without a null check.
		return has("address") ? getString("address") : "";
	}

	/** The phone numbers, none when there are none. */
	public String[] getPhone() {
		List<String> phone = getList("phone");
		// Never null. A missing list gives an empty array, so call() does nothing.
		return phone == null ? new String[0] : phone.toArray(new String[phone.size()]);
	}

	public ParseFile getIcon() {
		return getParseFile("icon");
	}

	/** The location, (0, 0) when there is none. */
	public ParseGeoPoint getLocation() {
		// Callers cannot tell a missing location from a real one at (0, 0).
		return has("location") ? getParseGeoPoint("location") : new ParseGeoPoint(0, 0);
	}

	/** Answers whether the current user has this shop among the favourites. */
	public void liked(FunctionCallback<Boolean> callback) {
		Cloud.call("shop_liked", callback, "shopId", getObjectId());
	}

	/** Adds the shop to the current user's favourites; answers "Like success". */
	public void like(Context context, FunctionCallback<String> callback) {
		Cloud.call("shop_like", callback, "shopId", getObjectId());
	}

	/** Takes the shop out of the current user's favourites; answers "Unlike success". */
	public void unlike(Context context, FunctionCallback<String> callback) {
		Cloud.call("shop_unlike", callback, "shopId", getObjectId());
	}

	/** Recomputes the shop's rating from its comments. */
	public static void updateRating(String shopId) {
		// No callback, so the new rating is neither reported nor waited for.
		Cloud.call("shop_update_rating", null, "shopId", shopId);
	}

	/** Calls the shop: its only number at once, or a choice of its numbers. */
	public void call(Context context) {
		String[] phone = getPhone();
		// With no numbers, nothing happens.
		if (phone.length == 1) {
			WSDCall.call(context, phone[0]);
		} else if (phone.length > 1) {
			WSDCall.call(context, phone);
		}
	}

	/** Offers the share chooser with the shop's name, address, description and icon. */
	public void share(Activity activity) {
		// Without a shop icon, SD.getIconUrl() is shared instead.
		String icon = getIcon() == null ? SD.getIconUrl() : getIcon().getUrl();
		// A missing description goes through as null.
		Share.chooser(activity, Share.createParams(getName(), getAddress(), getString("description"), null, icon));
	}
}
