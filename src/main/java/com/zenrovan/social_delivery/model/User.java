package com.zenrovan.social_delivery.model;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A user of the app: "firstName", "lastName", "icon", "location", "facebookId", "status", the
 * "favorite" relation of shops and the counters "countComments", "countFavorites", "countFriends"
 * and "countPhotos".
 */
@ParseClassName("_User")
public class User extends ParseUser {

	/**
	 * Parse needs a public no-argument constructor to build this subclass.
	 */
	public User() {
	}

	/** " G." for the last name "Gómez", as in the "Ana G." titles; "" when it is empty or missing. */
	public static String lastInitial(ParseObject user) {
		String lastName = user.getString("lastName");
		// Only the first char is kept and nothing is upper-cased: "gómez" gives " g.". A null user
		// throws.
		return lastName == null || lastName.length() == 0 ? "" : " " + lastName.charAt(0) + ".";
	}

	/** Brings the current user's counters in line with the data. */
	public static void normalize() {
		// No callback, so the counters change in the background and nobody waits for them.
		Cloud.call("user_normalize", null);
	}

	/** The friends of the user, by first name. */
	public static void getFriends(ParseObject user, FindCallback<ParseObject> callback) {
		getUsers(user, true, callback);
	}

	/**
	 * The users, by first name, that are neither the user nor a friend of theirs, nor asked or
	 * asking to be.
	 */
	public static void getNotFriends(ParseUser user, FindCallback<ParseObject> callback) {
		getUsers(user, false, callback);
	}

	/**
	 * Two queries: the user's Friend rows, then all users, filtered in memory.
	 */
	private static void getUsers(final ParseObject user, final boolean friends, final FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> rows = new ParseQuery<ParseObject>("Friend");
		rows.whereEqualTo("user", user);
		// Without the status filter, every row counts. Users with a "sent" or "received" request
		// are then kept out of the not-friends list.
		if (friends) {
			rows.whereEqualTo("status", "friend");
		}
		rows.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (e != null) {
					callback.done(null, e);
					return;
				}
				final Set<String> ids = new HashSet<String>();
				for (ParseObject row : objects) {
					// Each Friend row must point to a "friend", or this throws.
					ids.add(row.getParseObject("friend").getObjectId());
				}
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("_User");
				query.orderByAscending("firstName");
				// Only the first 1000 users by first name are looked at. Anyone past that is in
				// neither list.
				query.setLimit(1000);
				query.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> users, ParseException e) {
						if (e != null) {
							callback.done(null, e);
							return;
						}
						List<ParseObject> result = new ArrayList<ParseObject>();
						for (ParseObject other : users) {
							String id = other.getObjectId();
							// Keeps ids in the set for friends and ids outside it otherwise; the
							// user is always left out. Example: user a, friend rows {b}, users a,
							// b, c gives [b] for friends and [c] for not-friends.
							if (ids.contains(id) == friends && !id.equals(user.getObjectId())) {
								result.add(other);
							}
						}
						// Filtering keeps the query's first-name order.
						callback.done(result, null);
					}
				});
			}
		});
	}

	/** Sends this user a friend request from the current user. */
	public void sendRequest(FunctionCallback<String> callback) {
		// This is the same cloud function as the Facebook-id overload, keyed here by object id.
		Cloud.call("friend_request_send", callback, "userId", getObjectId());
	}

	/** Sends a friend request from the current user to the user with that Facebook id. */
	public static void sendRequest(String facebookId, FunctionCallback<String> callback) {
		Cloud.call("friend_request_send", callback, "facebookId", facebookId);
	}

	/** Accepts this user's friend request to the current user. */
	public void acceptRequest(FunctionCallback<String> callback) {
		Cloud.call("friend_request_accept", callback, "userId", getObjectId());
	}

	/** Rejects this user's friend request to the current user. */
	public void rejectRequest(FunctionCallback<String> callback) {
		Cloud.call("friend_request_reject", callback, "userId", getObjectId());
	}

	/** This user's comments on shops, newest first, with their shop. */
	public void getComments(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("CommentShop");
		// Matches comments whose "author" points to this user.
		query.whereEqualTo("author", this);
		query.include("shop");
		query.orderByDescending("createdAt");
		query.findInBackground(callback);
	}
}
