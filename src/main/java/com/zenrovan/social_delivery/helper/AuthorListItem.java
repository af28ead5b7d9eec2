package com.zenrovan.social_delivery.helper;

import android.content.Context;

import com.parse.ParseObject;

/**
 * List item for a row written by a user (its "author", or the "from" of a notification). The
 * person is also kept under "author", whose image field shows the user's "icon", and "name" holds
 * "First Last" when the user was fetched with the row.
 */
public class AuthorListItem extends WSDParseListItem {

	public AuthorListItem(Context context, ParseObject row) {
		super(context, row);
		// "from" is used only when the row has no "author" key.
		ParseObject author = row.getParseObject(row.has("author") ? "author" : "from");
		if (author != null) {
			// An image field keyed "author" gets this ParseObject, which the list holder turns
			// into its "icon" file.
			put("author", author);
			// Without "firstName" on the user, "name" is not put here.
			if (author.has("firstName")) {
				put("name", author.getString("firstName") + " " + author.getString("lastName"));
			}
		}
	}
}
