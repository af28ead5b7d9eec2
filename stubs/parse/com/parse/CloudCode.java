/*
 * Stand-in for the app's Parse Cloud Code: the server-side functions the app and its models call
 * through ParseCloud, and the afterSave and afterDelete triggers, computed from the stand-in
 * backend's data with the synchronous API, the current user being the caller.
 */
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class CloudCode {

	/** Radius of "near me", as in the shop list. */
	private static final double NEAR_KM = 5;
	/** How many of the friends' orders are listed. */
	private static final int RECENT_ORDERS = 30;

	private CloudCode() {
	}

	static Object run(String name, Map<String, ?> params) throws ParseException {
		ParseUser me = ParseUser.getCurrentUser();
		switch (name) {
		case "subcategories_by_category":
			return subCategories((String) params.get("categoryId"), (Number) params.get("latitude"), (Number) params.get("longitude"));
		case "shop_liked":
			ParseQuery<ParseObject> liked = me.getRelation("favorite").getQuery();
			liked.whereEqualTo("objectId", params.get("shopId"));
			return liked.count() > 0;
		case "shop_like":
		case "shop_unlike":
			ParseObject shop = ParseObject.createWithoutData("Shop", (String) params.get("shopId"));
			if (name.equals("shop_like")) {
				me.getRelation("favorite").add(shop);
			} else {
				me.getRelation("favorite").remove(shop);
			}
			me.save();
			count(me);
			return name.equals("shop_like") ? "Like success" : "Unlike success";
		case "shop_update_rating":
			return updateRating((String) params.get("shopId"));
		case "friend_activities":
			return friendActivities(me);
		case "friend_request_send":
		case "friend_request_accept":
		case "friend_request_reject":
			return friendRequest(name, me, params);
		case "user_normalize":
		case "user_update_photos":
		case "user_update_friends":
			count(me);
			return "ok";
		default:
			throw new ParseException(ParseException.SCRIPT_ERROR, "function not found: " + name);
		}
	}

	/**
	 * Runs after every save: a new photo or shop comment updates its author's counters, a comment
	 * on someone's order notifies the order's author.
	 */
	static void afterSave(ParseObject object) throws ParseException {
		String className = object.getClassName();
		if ((className.equals("Photo") || className.equals("CommentShop")) && object.has("author")) {
			count(object.getParseObject("author"));
		}
		if (!className.equals("CommentActivity")) {
			return;
		}
		ParseObject order = new ParseQuery<ParseObject>("Activity").get(object.getParseObject("activity").getObjectId());
		ParseObject author = order.getParseObject("author");
		ParseObject from = object.getParseObject("author");
		if (!author.getObjectId().equals(from.getObjectId())) {
			notify(author, from, "notify_my_activities_comments", " comentó tu pedido", "Activity", order.getObjectId());
		}
	}

	/**
	 * Runs after every delete: a removed photo updates its author's counters, a removed Friend row
	 * those of both its users.
	 */
	static void afterDelete(ParseObject object) throws ParseException {
		if (object.getClassName().equals("Photo") && object.has("author")) {
			count(object.getParseObject("author"));
		}
		if (object.getClassName().equals("Friend")) {
			count(object.getParseObject("user"));
			count(object.getParseObject("friend"));
		}
	}

	/**
	 * The subcategories of the category by name: objectId, name, icon ({url} or null) and items
	 * (their shops, only those near the location when there is one, leaving out the subcategories
	 * without any).
	 */
	private static JSONArray subCategories(String categoryId, Number latitude, Number longitude) throws ParseException {
		JSONArray result = new JSONArray();
		ParseQuery<ParseObject> query = query("SubCategory", "category", ParseObject.createWithoutData("Category", categoryId));
		query.orderByAscending("name");
		for (ParseObject subCategory : query.find()) {
			ParseQuery<ParseObject> shops = query("Shop", "subCategory", subCategory);
			if (latitude != null) {
				shops.whereWithinKilometers("location", new ParseGeoPoint(latitude.doubleValue(), longitude.doubleValue()), NEAR_KM);
			}
			int items = shops.count();
			if (latitude == null || items > 0) {
				ParseFile icon = subCategory.getParseFile("icon");
				result.put(json("objectId", subCategory.getObjectId(), "name", subCategory.getString("name"),
						"icon", icon == null ? JSONObject.NULL : json("url", icon.getUrl()), "items", items));
			}
		}
		return result;
	}

	/** Saves the average rating of the shop's comments as its rating. */
	private static Number updateRating(String shopId) throws ParseException {
		ParseObject shop = new ParseQuery<ParseObject>("Shop").get(shopId);
		List<ParseObject> comments = query("CommentShop", "shop", shop).find();
		double sum = 0;
		for (ParseObject comment : comments) {
			sum += comment.getDouble("rating");
		}
		shop.put("rating", comments.isEmpty() ? 0 : sum / comments.size());
		shop.save();
		return shop.getDouble("rating");
	}

	/**
	 * The friends' orders, newest first: id, name ("First L."), shop (name), date (ISO, UTC) and
	 * thumbnail (the author's picture URL or "").
	 */
	private static JSONArray friendActivities(ParseUser me) throws ParseException {
		List<ParseObject> friends = new ArrayList<ParseObject>();
		for (ParseObject row : friendRows(me).find()) {
			friends.add(row.getParseObject("friend"));
		}
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Activity");
		query.whereContainedIn("author", friends);
		query.include("author");
		query.include("shop");
		query.orderByDescending("createdAt");
		query.setLimit(RECENT_ORDERS);
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONArray result = new JSONArray();
		for (ParseObject order : query.find()) {
			ParseObject author = order.getParseObject("author");
			ParseFile icon = author.getParseFile("icon");
			String lastName = author.getString("lastName");
			result.put(json("id", order.getObjectId(),
					"name", author.getString("firstName") + (lastName == null || lastName.isEmpty() ? "" : " " + lastName.charAt(0) + "."),
					"shop", order.getParseObject("shop").getString("name"),
					"date", iso.format(order.getCreatedAt()),
					"thumbnail", icon == null ? "" : icon.getUrl()));
		}
		return result;
	}

	/**
	 * Friend request between the current user and another one ("userId", or "facebookId"). Send:
	 * rows "sent" and "received" unless the two already have rows; accept a received request: both
	 * "friend"; reject: both rows deleted. Sending and accepting notify the other user.
	 */
	private static String friendRequest(String name, ParseUser me, Map<String, ?> params) throws ParseException {
		ParseObject other = params.containsKey("facebookId")
				? query("_User", "facebookId", params.get("facebookId")).getFirst()
				: new ParseQuery<ParseObject>("_User").get((String) params.get("userId"));
		ParseObject mine = friendRow(me, other);
		ParseObject theirs = friendRow(other, me);
		if (name.equals("friend_request_send")) {
			if (mine.getObjectId() == null) {
				saveStatus(mine, theirs, "sent", "received");
				notify(other, me, "notify_friend_request_received", " te envió una solicitud de amistad", "User", me.getObjectId());
			}
			return "Friend request sent";
		}
		if (!"received".equals(mine.getString("status"))) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no friend request");
		}
		if (name.equals("friend_request_reject")) {
			mine.delete();
			if (theirs.getObjectId() != null) {
				theirs.delete();
			}
			return "Friend request rejected";
		}
		saveStatus(mine, theirs, "friend", "friend");
		count(me);
		count(other);
		notify(other, me, "notify_friend_request_accepted", " aceptó tu solicitud de amistad", "User", me.getObjectId());
		return "Friend request accepted";
	}

	/** The Friend row from user to friend; a new, unsaved one when there is none. */
	private static ParseObject friendRow(ParseObject user, ParseObject friend) throws ParseException {
		ParseQuery<ParseObject> query = query("Friend", "user", user);
		query.whereEqualTo("friend", friend);
		List<ParseObject> rows = query.find();
		if (!rows.isEmpty()) {
			return rows.get(0);
		}
		ParseObject row = ParseObject.create("Friend");
		row.put("user", user);
		row.put("friend", friend);
		return row;
	}

	private static void saveStatus(ParseObject mine, ParseObject theirs, String myStatus, String theirStatus) throws ParseException {
		mine.put("status", myStatus);
		mine.save();
		theirs.put("status", theirStatus);
		theirs.save();
	}

	/** Notifies "to" of what "from" did, unless their UserPreference turns that notification off. */
	private static void notify(ParseObject to, ParseObject from, String preference, String message, String target, String targetId) throws ParseException {
		List<ParseObject> preferences = query("UserPreference", "user", to).find();
		if (!preferences.isEmpty() && !preferences.get(0).getBoolean(preference)) {
			return;
		}
		ParseObject notification = ParseObject.create("Notification");
		notification.put("to", to);
		notification.put("from", from);
		notification.put("message", from.getString("firstName") + " " + from.getString("lastName") + message);
		notification.put("target", target);
		notification.put("targetId", targetId);
		notification.save();
	}

	/** Sets the user's counters of comments, favourites, friends and photos from the data. */
	private static void count(ParseObject user) throws ParseException {
		user.put("countComments", query("CommentShop", "author", user).count());
		user.put("countFavorites", user.getRelation("favorite").getQuery().count());
		user.put("countFriends", friendRows(user).count());
		user.put("countPhotos", query("Photo", "author", user).count());
		user.save();
	}

	private static ParseQuery<ParseObject> friendRows(ParseObject user) {
		ParseQuery<ParseObject> query = query("Friend", "user", user);
		query.whereEqualTo("status", "friend");
		return query;
	}

	private static ParseQuery<ParseObject> query(String className, String key, Object value) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(className);
		query.whereEqualTo(key, value);
		return query;
	}

	private static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}
}
