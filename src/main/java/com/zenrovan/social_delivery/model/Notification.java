package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A notification "to" a user "from" another, with a "message" and the "target" class and
 * "targetId" it opens.
 */
@ParseClassName("Notification")
public class Notification extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public Notification() {
	}

	public String getMessage() {
		// Null when the field is missing.
		return getString("message");
	}
}
