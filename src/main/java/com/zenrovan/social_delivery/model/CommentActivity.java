package com.zenrovan.social_delivery.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A user's comment on an order ("Activity"). Once saved, the backend notifies the order's author.
 */
@ParseClassName("CommentActivity")
public class CommentActivity extends ParseObject {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public CommentActivity() {
	}

	public void setAuthor(ParseUser author) {
		put("author", author);
	}

	public void setComment(String comment) {
		put("comment", comment);
	}

	public void setActivity(ParseObject activity) {
		// This is the commented order, stored in the "Activity" class.
		put("activity", activity);
	}
}
