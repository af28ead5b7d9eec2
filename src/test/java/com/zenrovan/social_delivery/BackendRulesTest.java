/*
 * Exercises the in-process Parse backend that the model code queries, covering equality,
 * containment, inequality, range and distance constraints, ordering, limits, include, count, get
 * and first-match lookups, background scheduling, cancellation and file storage. Each test saves
 * its own rows through AppTest.save after the backend is reset. Background calls complete only
 * when idle() runs the main looper, so an assertion placed just before an idle() checks that
 * nothing has happened yet.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Parse stand-in's rules the app's queries rest on (issue 3). */
public class BackendRulesTest extends AppTest {

	/**
	 * Holds the last GetCallback result, with the object in slot 0 and the exception or a marker
	 * string in slot 1.
	 */
	private final Object[] answer = new Object[2];

	/**
	 * Each run overwrites both slots, so a null object with a null error still clears an earlier
	 * value.
	 */
	private <T extends ParseObject> GetCallback<T> got() {
		return new GetCallback<T>() {
			public void done(T object, ParseException e) {
				answer[0] = object;
				answer[1] = e;
			}
		};
	}

	private static List<String> names(List<? extends ParseObject> objects) {
		List<String> names = new ArrayList<String>();
		for (ParseObject object : objects) {
			names.add(object.getString("name"));
		}
		return names;
	}

	/**
	 * Saves twice, once through save with the extra pairs and again after the name and the
	 * subCategory relation entry are added, so queries on "subCategory" match relation members.
	 */
	private static ParseObject shop(String name, ParseObject subCategory, Object... keyValues) throws ParseException {
		ParseObject shop = save("Shop", keyValues);
		shop.put("name", name);
		shop.getRelation("subCategory").add(subCategory);
		shop.save();
		return shop;
	}

	private static ParseQuery<ParseObject> shops() {
		return new ParseQuery<ParseObject>("Shop");
	}

	@Test
	public void queriesAnswerFromTheStoredData() throws Exception {
		ParseObject food = save("Category", "name", "Comida");
		ParseObject pizza = save("SubCategory", "name", "Pizza", "category", food);
		ParseObject bars = save("SubCategory", "name", "Bares", "category", save("Category", "name", "Ocio"));
		shop("Roma", pizza, "isPremium", true, "rating", 4, "location", new ParseGeoPoint(40.0, -3.0));
		shop("Napoli", pizza, "rating", 2.5, "location", new ParseGeoPoint(40.05, -3.0));
		shop("Milano", pizza, "isPremium", false, "rating", 0);
		shop("Tapas", bars, "rating", 5);

		assertEquals(Arrays.asList("Pizza"), names(new ParseQuery<ParseObject>("SubCategory").whereEqualTo("category", food).find()));
		assertEquals(Arrays.asList("Milano", "Napoli", "Roma"), names(shops().whereEqualTo("subCategory", pizza).orderByAscending("name").find()));
		// RecommendedListFragment's two queries: premium, then the others (isPremium false or missing) by rating.
		List<ParseObject> subCategories = Collections.singletonList(pizza);
		assertEquals(Arrays.asList("Roma"), names(shops().whereEqualTo("isPremium", true).whereContainedIn("subCategory", subCategories).find()));
		// Only Napoli passes, with isPremium missing and rating 2.5. Roma fails isPremium, and
		// Milano's 0 is not greater than 0, so a missing isPremium must count as not equal to
		// true.
		assertEquals(Arrays.asList("Napoli"), names(shops().whereContainedIn("subCategory", subCategories).whereNotEqualTo("isPremium", true)
				.whereGreaterThan("rating", 0).orderByDescending("rating").setLimit(25).find()));
		// Over all subcategories, the ratings 5, 4, 2.5 and 0, sorted descending and cut at two,
		// leave Tapas then Roma.
		assertEquals(Arrays.asList("Tapas", "Roma"), names(shops().orderByDescending("rating").setLimit(2).find()));
		// ShopList's near me: 5 km (Napoli is 5.6 km away).
		assertEquals(Arrays.asList("Roma"), names(shops().whereWithinKilometers("location", new ParseGeoPoint(40.0, -3.0), 5).find()));

		User author = login("Ana", "Gomez");
		// The comments are saved in the order Roma, Tapas, Napoli, so ordering by createdAt
		// descending must return them reversed.
		for (String shop : new String[] { "Roma", "Tapas", "Napoli" }) {
			save("CommentShop", "author", author, "shop", shops().whereEqualTo("name", shop).getFirst(), "rating", 3);
		}
		// Bea's comment must not appear, which shows that whereEqualTo on "author" filters by the
		// user pointer.
		save("CommentShop", "author", user("Bea", "Ruiz"), "shop", shops().getFirst());
		final List<String> commented = new ArrayList<String>();
		// Reads each shop's name through include("shop") without a separate fetch.
		author.getComments(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> comments, ParseException e) {
				for (ParseObject comment : comments) {
					commented.add(comment.getParseObject("shop").getString("name"));
				}
			}
		});
		idle();
		assertEquals(Arrays.asList("Napoli", "Tapas", "Roma"), commented);
	}

	/**
	 * Missing ids and empty matches must come back as OBJECT_NOT_FOUND errors, not as a null
	 * result with no error.
	 */
	@Test
	public void countGetAndFirstAnswerOrFailWith101() throws Exception {
		ParseObject roma = save("Shop", "name", "Roma");
		save("Shop", "name", "Napoli");
		// Starts at -1 so that a callback that never ran cannot pass as a real count.
		final int[] count = { -1 };
		shops().countInBackground(new CountCallback() {
			public void done(int n, ParseException e) {
				count[0] = n;
			}
		});
		idle();
		assertEquals(2, count[0]);
		assertEquals("Roma", shops().get(roma.getObjectId()).getString("name"));

		shops().getInBackground("missing", got());
		idle();
		assertEquals(ParseException.OBJECT_NOT_FOUND, ((ParseException) answer[1]).getCode());
		// No shop is named Milano, so getFirstInBackground must give a null object together with
		// the error.
		shops().whereEqualTo("name", "Milano").getFirstInBackground(got());
		idle();
		assertNull(answer[0]);
		assertEquals(ParseException.OBJECT_NOT_FOUND, ((ParseException) answer[1]).getCode());
	}

	@Test
	public void backgroundWorkRunsOnIdleSavesAndDeletesPersistAndCancelDropsTheCallback() throws Exception {
		ParseObject shop = ParseObject.create("Shop");
		shop.put("name", "Roma");
		shop.saveInBackground();
		// The id stays null until idle(), which shows that saveInBackground only queues the write.
		assertNull(shop.getObjectId());
		idle();
		ParseQuery<ParseObject> query = shops().whereEqualTo("name", "Roma");
		query.getFirstInBackground(got());
		// The query callback likewise has not run before idle().
		assertNull(answer[0]);
		idle();
		assertEquals(shop.getObjectId(), ((ParseObject) answer[0]).getObjectId());

		shop.deleteInBackground();
		// Before idle() the delete is only queued, so the synchronous count still sees the shop.
		assertEquals(1, shops().count());
		idle();
		assertEquals(0, shops().count());

		// A marker that any run of the callback would replace, even one with a null error.
		answer[1] = "not run";
		query.getFirstInBackground(got());
		// Cancelling after the call is queued but before idle() must drop the callback entirely.
		query.cancel();
		idle();
		assertEquals("not run", answer[1]);
	}

	@Test
	public void filesRoundTripThroughTheirUrlAndGetData() throws Exception {
		byte[] bytes = "foto de pizza".getBytes("UTF-8");
		save("Photo", "photo", new ParseFile("pizza.jpg", bytes));
		final ParseFile file = new ParseQuery<ParseObject>("Photo").getFirst().getParseFile("photo");
		InputStream in = new URL(file.getUrl()).openStream();
		// One spare byte lets a single read show that the URL serves exactly the stored bytes,
		// because a longer body would make read return more.
		byte[] served = new byte[bytes.length + 1];
		assertEquals(bytes.length, in.read(served));
		in.close();
		assertArrayEquals(bytes, Arrays.copyOf(served, bytes.length));

		file.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data, ParseException e) {
				answer[0] = data;
			}
		});
		// getDataInBackground also waits for idle(), like the query callbacks.
		assertNull(answer[0]);
		idle();
		assertArrayEquals(bytes, (byte[]) answer[0]);
	}
}
