package com.zenrovan.social_delivery.model;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;

import java.util.List;

/**
 * One side of a friendship: from "user" to "friend", with the "status" as "user" sees it: "sent",
 * "received" (a pending request) or "friend".
 */
@ParseClassName("Friend")
public class Friend extends ParseObject {

	public Friend() {
	}

	public String getStatus() {
		return getString("status");
	}

	/**
	 * The recent orders of the current user's friends, newest first, each as {id, name ("First
	 * L."), shop (its name), date, thumbnail (the author's picture URL)}.
	 */
	public static void activities(FunctionCallback<JSONArray> callback) {
		// No parameters are sent, so the backend must know the current user from the session.
		Cloud.call("friend_activities", callback);
	}

	/** The comments on the shop by the current user's friends, newest first, with their author. */
	public static void getShopComments(ParseObject shop, FindCallback<ParseObject> callback) {
		shopComments(shop, true, callback);
	}

	/**
	 * The comments on the shop by everyone but the current user's friends, newest first, with their
	 * author.
	 */
	public static void getNoFriendsShopComments(ParseObject shop, FindCallback<ParseObject> callback) {
		shopComments(shop, false, callback);
	}

	/**
	 * First looks up the current user's friends, then queries the shop's comments by them or by
	 * everyone else.
	 */
	private static void shopComments(final ParseObject shop, final boolean byFriends, final FindCallback<ParseObject> callback) {
		User.getFriends(ParseUser.getCurrentUser(), new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> friends, ParseException e) {
				if (e != null) {
					// A failed friends lookup ends here with that error, and no comment query is
					// made.
					callback.done(null, e);
					return;
				}
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("CommentShop");
				query.whereEqualTo("shop", shop);
				if (byFriends) {
					query.whereContainedIn("author", friends);
				} else {
					// The current user is never in the friends list, so their own comments land in
					// this list. With no friends, every comment matches.
					query.whereNotContainedIn("author", friends);
				}
				// Fetches each author with its comment, so the list can show names and faces
				// without more queries.
				query.include("author");
				query.orderByDescending("createdAt");
				query.findInBackground(callback);
			}
		});
	}
}
