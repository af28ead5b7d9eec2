package com.zenrovan.social_delivery.helper;

/**
 * Addresses of the Social Delivery web site (a placeholder domain: nothing here contacts it).
 */
public final class SD {

	public static final String WEB_URL = "http://www.socialdelivery.example";

	private SD() {
	}

	/** The app's icon, used as the shared picture when there is no other. */
	public static String getIconUrl() {
		// WEB_URL has no trailing slash, so every path starts with "/".
		return WEB_URL + "/img/icon.png";
	}

	/** Web page of one order ("Activity" object). */
	public static String getActivityUrlWithId(String id) {
		// The id is appended as is, without URL encoding.
		return WEB_URL + "/activity/" + id;
	}
}
