package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * An order published at a shop, stored in the "Activity" class: "author", "shop", "description",
 * "isEmpty" and the "photos" relation.
 */
@ParseClassName("Activity")
public class Order extends ParseObject {

	/**
	 * Registered as "Activity", so queries on that class give Order objects.
	 */
	public Order() {
	}
}
