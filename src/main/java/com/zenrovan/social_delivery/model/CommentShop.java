/*
 * Maps a shop review onto a Parse class; each setter only stores its value under a fixed key, and
 * nothing reaches the backend until the caller saves the object.
 */
package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A user's comment and rating of a shop.
 */
@ParseClassName("CommentShop")
public class CommentShop extends ParseObject {

	public CommentShop() {
	}

	public void setAuthor(ParseUser author) {
		put("author", author);
	}

	public void setComment(String comment) {
		put("comment", comment);
	}

	public void setShop(ParseObject shop) {
		put("shop", shop);
	}

	public void setRating(float rating) {
		put("rating", rating);
	}
}
