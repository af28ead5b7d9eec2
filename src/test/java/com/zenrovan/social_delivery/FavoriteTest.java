/*
 * Tests the favourites screen for the signed-in user and for another user. The helpers write and
 * read the user's favorite relation on Parse directly, so the test can check that tapping a heart
 * changes the stored relation, the counter on the user and the drawable shown. It also checks that
 * recycled rows follow their item, that a recreated screen keeps one list, and that an empty list
 * shows the empty view.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: own and another user's favourites. */
public class FavoriteTest extends AppTest {

	private static String favorites(User user) throws Exception {
		StringBuilder names = new StringBuilder();
		// Reads the stored relation sorted by name and joins the names with spaces; an empty
		// relation gives "".
		for (ParseObject shop : user.getRelation("favorite").getQuery().orderByAscending("name").find()) {
			names.append(shop.getString("name")).append(' ');
		}
		return names.toString().trim();
	}

	private static void like(User user, String... shops) throws Exception {
		for (String name : shops) {
			// Creates a new Shop for each name; the single user save after the loop stores every
			// add.
			user.getRelation("favorite").add(save("Shop", "name", name));
		}
		user.save();
	}

	@Test
	public void ownFavoritesWithHeartsThatUnlikeAndLike() throws Exception {
		User me = login("Ana", "Gomez");
		// Beta is added before Alfa, yet Alfa is listed first, so the list is sorted by name.
		like(me, "Beta", "Alfa");
		like(user("Bruno", "Diaz"), "Gamma");

		// With no Intent the screen shows the signed-in user's own favourites, titled "Mis
		// favoritos".
		Activity screen = start(FavoriteListActivity.class, null);
		assertEquals("Mis favoritos", text(screen.getWindow().getDecorView(), R.id.txtTitle));
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alfa", text(row, R.id.txtTitle));
		ImageButton heart = (ImageButton) row.findViewById(R.id.btnFavorite);
		assertEquals(View.VISIBLE, heart.getVisibility());

		// The first tap unlikes Alfa: the stored relation keeps Beta, the heart shows the unlike
		// drawable and countFavorites drops to 1.
		heart.performClick();
		idle();
		assertEquals("Beta", favorites(me));
		assertEquals(R.drawable.heart_favorite_unlike, shadowOf(heart.getDrawable()).getCreatedFromResId());
		// A new query reads the value stored on the server, not the in-memory user.
		assertEquals(1, new ParseQuery<User>(User.class).get(me.getObjectId()).getInt("countFavorites"));
		// A second tap likes Alfa again and restores the selected heart.
		heart.performClick();
		idle();
		assertEquals("Alfa Beta", favorites(me));
		assertEquals(R.drawable.heart_favorite_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());

		row.performClick();
		Intent next = next(screen);
		assertEquals(ShopActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("Alfa", new ParseQuery<ParseObject>("Shop").get(next.getStringExtra("shopId")).getString("name"));

		// Unliked, then the row is recycled for another shop.
		heart.performClick();
		idle();
		list.getAdapter().getView(1, row, list);
		assertEquals(R.drawable.heart_favorite_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anotherUsersFavoritesWithoutHearts() throws Exception {
		like(login("Ana", "Gomez"), "Alfa");
		User friend = user("Bruno", "Diaz");
		like(friend, "Gamma");

		Activity screen = start(FavoriteListActivity.class, new Intent().putExtra("userId", friend.getObjectId()).putExtra("title", "Bruno D."));
		assertEquals("Bruno D.", text(screen.getWindow().getDecorView(), R.id.actionbar_title_txt));
		assertEquals("Favoritos", text(screen.getWindow().getDecorView(), R.id.txtTitle));
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Gamma", text(row, R.id.txtTitle));
		// Another user's favourites show no heart button.
		assertEquals(View.GONE, row.findViewById(R.id.btnFavorite).getVisibility());

		// A recreated screen keeps one list.
		screen = Robolectric.buildActivity(FavoriteListActivity.class, screen.getIntent()).setup().recreate().get();
		idle();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void noFavoritesShowsEmptyView() throws Exception {
		// With no favourites, the empty view replaces the list.
		login("Ana", "Gomez");
		Activity screen = start(FavoriteListActivity.class, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listEmpty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
	}
}
