package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A category of shops: "name", "icon", "order" and "items" (its number of subcategories).
 */
@ParseClassName("Category")
public class Category extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build registered subclasses.
	 */
	public Category() {
	}
}
