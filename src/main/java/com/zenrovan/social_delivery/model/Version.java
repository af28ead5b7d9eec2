package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The data version: when it changes, the cached query results are dropped.
 */
@ParseClassName("Version")
public class Version extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public Version() {
	}

	public int getVersion() {
		// 0 when the field is missing.
		return getInt("version");
	}
}
