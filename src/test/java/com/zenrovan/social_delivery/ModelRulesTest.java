/*
 * Calls the model classes User, Shop and SubCategory directly and checks the answers and rows
 * their cloud functions leave behind. Each model call receives a callback from keep(), which first
 * clears the shared answer and error fields and then stores whatever the call reports; the test
 * reads those fields after idle(). ParseBackend.setCurrentUser switches which side of a friend
 * request acts: accept and reject are called on the sender's object while the receiver is current.
 * users() turns a friends or not-friends query into first names, so list contents and order can be
 * compared in one assertion.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseBackend;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zenrovan.social_delivery.model.Shop;
import com.zenrovan.social_delivery.model.SubCategory;
import com.zenrovan.social_delivery.model.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The models' rules and the cloud functions behind them (issue 6). */
public class ModelRulesTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These hold the last result and error delivered to a keep() callback; each new call
	 * overwrites them, so an assertion must follow the call it belongs to.
	 */
	private Object answer;
	private ParseException error;

	/** Keeps what a model's call answers. */
	private <T> FunctionCallback<T> keep() {
		// Clearing before the call means a callback that never runs leaves null behind rather than
		// the previous step's value.
		answer = null;
		error = null;
		return new FunctionCallback<T>() {
			public void done(T result, ParseException e) {
				answer = result;
				error = e;
			}
		};
	}

	/** User.getFriends or getNotFriends of the user, as first names. */
	private static List<String> users(ParseUser user, boolean friends) {
		final List<String> names = new ArrayList<String>();
		FindCallback<ParseObject> callback = new FindCallback<ParseObject>() {
			public void done(List<ParseObject> users, ParseException e) {
				// Names are added in the order the query returns them, and only once idle() lets
				// the queued work finish.
				for (ParseObject user : users) {
					names.add(user.getString("firstName"));
				}
			}
		};
		if (friends) {
			User.getFriends(user, callback);
		} else {
			User.getNotFriends(user, callback);
		}
		idle();
		return names;
	}

	@Test
	public void friendRequestsSendAcceptAndReject() throws Exception {
		User ana = login("Ana", "Gomez");
		User bea = user("Bea", "Ruiz");
		User carlos = user("Carlos", "Diaz");
		carlos.put("facebookId", "fb-carlos");
		carlos.save();

		// The logged-in user sends a request to the receiver's object. A user with a pending
		// request is left out of the sender's not-friends list, and the sender still has no
		// friends.
		bea.sendRequest(keep());
		idle();
		assertNull(error);
		assertEquals(Arrays.asList("Carlos"), users(ana, false));
		assertEquals(Arrays.asList(), users(ana, true));
		// Exactly one Notification row addressed to the receiver records the request.
		assertEquals(1, new ParseQuery<ParseObject>("Notification").whereEqualTo("to", bea).count());

		// With the receiver current, accepting on the sender's object makes each list the other as
		// a friend, and the sender's stored countFriends reads 1.
		ParseBackend.setCurrentUser(bea);
		ana.acceptRequest(keep());
		idle();
		assertNull(error);
		assertEquals(Arrays.asList("Bea"), users(ana, true));
		assertEquals(Arrays.asList("Ana"), users(bea, true));
		assertEquals(1, ParseQuery.getQuery(User.class).get(ana.getObjectId()).getInt("countFriends"));

		ParseBackend.setCurrentUser(ana);
		// The static form addresses the receiver by Facebook id instead of by object.
		User.sendRequest("fb-carlos", keep());
		idle();
		assertEquals(Arrays.asList("Bea"), users(carlos, false));
		ParseBackend.setCurrentUser(carlos);
		// Rejecting removes the pending link, so the sender reappears among the receiver's
		// not-friends. A later accept of the same request fails with OBJECT_NOT_FOUND and adds no
		// friend.
		ana.rejectRequest(keep());
		idle();
		assertNull(error);
		assertEquals(Arrays.asList("Ana", "Bea"), users(carlos, false));
		ana.acceptRequest(keep());
		idle();
		assertEquals(ParseException.OBJECT_NOT_FOUND, error.getCode());
		assertEquals(Arrays.asList(), users(carlos, true));
	}

	@Test
	public void favouriteToggleAndRatingAverage() throws Exception {
		login("Ana", "Gomez");
		Shop roma = (Shop) save("Shop", "name", "Roma");
		Shop napoli = (Shop) save("Shop", "name", "Napoli");
		// like and unlike answer through the callback, and liked answers a Boolean for the current
		// user, so the checks cover a liked shop, a never-liked shop and an unliked shop.
		roma.like(context, keep());
		idle();
		assertEquals("Like success", answer);
		roma.liked(keep());
		idle();
		assertEquals(true, answer);
		napoli.liked(keep());
		idle();
		assertEquals(false, answer);
		roma.unlike(context, keep());
		idle();
		roma.liked(keep());
		idle();
		assertEquals(false, answer);

		// Ratings 4 and 2 go to the first shop and 5 to the second, so the recomputed average for
		// the first is (4 + 2) / 2 = 3.0, not 11 / 3 over all three.
		for (int rating : new int[] { 4, 2, 5 }) {
			save("CommentShop", "shop", rating == 5 ? napoli : roma, "rating", rating);
		}
		Shop.updateRating(roma.getObjectId());
		idle();
		assertEquals(3.0, ParseQuery.getQuery(Shop.class).get(roma.getObjectId()).getDouble("rating"), 1e-9);
	}

	@Test
	public void subCategoriesCountTheirShopsAllOrWithin5Km() throws Exception {
		ParseObject food = save("Category", "name", "Comida");
		ParseObject pizza = save("SubCategory", "name", "Pizza", "category", food);
		ParseObject asian = save("SubCategory", "name", "Asiática", "category", food);
		save("SubCategory", "name", "Burger", "category", food);
		ParseObject bars = save("SubCategory", "name", "Bares", "category", save("Category", "name", "Ocio"));
		// Latitudes lie on one meridian from the point at 40.0, -3.0. An offset of 0.04 degrees is
		// roughly 4.4 km and 0.05 roughly 5.6 km, so only the first pizza shop lies inside 5 km.
		// The shop at 40.0 belongs to a subcategory of another category.
		Object[][] shops = { { pizza, 40.04 }, { pizza, 40.05 }, { asian, 40.05 }, { bars, 40.0 } };
		for (Object[] shop : shops) {
			ParseObject saved = save("Shop", "location", new ParseGeoPoint((Double) shop[1], -3.0));
			saved.getRelation("subCategory").add((ParseObject) shop[0]);
			saved.save();
		}

		// The unfiltered answer has one row per subcategory of the category, in name order,
		// including one with 0 shops.
		SubCategory.getByCategory(food.getObjectId(), this.<JSONArray>keep());
		idle();
		assertEquals("[Asiática 1, Burger 0, Pizza 2]", counts((JSONArray) answer));
		Location here = new Location("test");
		here.setLatitude(40.0);
		here.setLongitude(-3.0);
		// The near-me answer leaves out subcategories with no shop inside 5 km rather than listing
		// them with 0, and its row carries the subcategory's objectId.
		SubCategory.getByCategoryNearMe(food.getObjectId(), here, this.<JSONArray>keep());
		idle();
		assertEquals("[Pizza 1]", counts((JSONArray) answer));
		assertEquals(pizza.getObjectId(), ((JSONArray) answer).getJSONObject(0).getString("objectId"));
	}

	/**
	 * Joins each row's name and items count as "name count" in a List's toString form, for example
	 * [Pizza 1].
	 */
	private static String counts(JSONArray rows) throws Exception {
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			counts.add(rows.getJSONObject(i).getString("name") + " " + rows.getJSONObject(i).getInt("items"));
		}
		return counts.toString();
	}
}
