package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * A photo taken at a shop: "photo" file, "author", "shop", "isPublic" and "source" (the platform
 * it was uploaded from).
 */
@ParseClassName("Photo")
public class Photo extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public Photo() {
	}

	/**
	 * Null when no file is stored.
	 */
	public ParseFile getPhoto() {
		return getParseFile("photo");
	}

	public void setPhoto(ParseFile photo) {
		put("photo", photo);
	}

	public String getSource() {
		return getString("source");
	}

	public void setSource(String source) {
		put("source", source);
	}

	/**
	 * Stored as a Boolean, so equality queries on "isPublic" match true or false.
	 */
	public void setIsPublic(boolean isPublic) {
		put("isPublic", isPublic);
	}
}
