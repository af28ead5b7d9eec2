/*
 * Opens ProfileActivity_ for the logged-in user or for another user and checks the data shown, the
 * buttons that open lists, and the friend-request buttons. profile() puts userId in the intent
 * only for another user, so null opens the own profile, and it idles before returning. Friend rows
 * saved by the tests set the relation state. A friend row shows the orders and lets non-empty
 * lists open. A sent/received pair offers accept and reject, and no row offers a new request.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseBackend;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;


import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 18: own and other users' profiles. */
public class ProfileTest extends AppTest {

	/** A saved 7x5 PNG picture. */
	static ParseFile picture() throws Exception {
		// The file is saved before being put on a user, so the icon field refers to a stored file.
		ParseFile file = new ParseFile("picture.png", png(7, 5));
		file.save();
		return file;
	}

	/** Runs the main looper until the view shows the 7x5 picture (images may load on a thread); null if never. */
	static Drawable awaitBitmap(ImageView view) throws InterruptedException {
		// Tries up to 300 times with 10 ms sleeps, about 3 seconds, idling first each round. The
		// width of 7 tells the test picture apart from any other drawable shown meanwhile.
		for (int i = 0; i < 300; i++) {
			idle();
			Drawable shown = view.getDrawable();
			if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 7) {
				return shown;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private static Activity profile(User user) {
		Intent intent = new Intent();
		if (user != null) {
			intent.putExtra("userId", user.getObjectId());
		}
		// setup runs create, start and resume; idle() then lets the profile's query callbacks fill
		// the views.
		Activity screen = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
		idle();
		return screen;
	}

	private static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void ownProfileShowsDataAndOpensLists() throws Exception {
		User me = login("Ana", "Gomez");
		// Names and values alternate, so the array must have an even length. lastSeen is stored as
		// ready-made text and shown unchanged.
		Object[] fields = { "location", "Montevideo", "icon", picture(), "lastSeen", "hace 2 horas",
				"countComments", 3, "countFavorites", 4, "countFriends", 2, "countPhotos", 5 };
		for (int i = 0; i < fields.length; i += 2) {
			me.put((String) fields[i], fields[i + 1]);
		}
		me.save();
		save("Activity", "author", me, "shop", save("Shop", "name", "La Pasiva"));

		Activity screen = profile(null);
		View root = screen.getWindow().getDecorView();
		assertEquals("Ana Gomez", text(root, R.id.txtTitle));
		assertEquals("Montevideo", text(root, R.id.txtSubtitle));
		// The four counts are shown as stored, in the order comments, favorites, friends, photos.
		assertEquals("3 4 2 5", text(root, R.id.txtBtnComments) + " " + text(root, R.id.txtBtnFavorites) + " "
				+ text(root, R.id.txtBtnFriends) + " " + text(root, R.id.txtBtnPhotos));
		assertEquals("hace 2 horas", text(root, R.id.txtLastSeen));
		assertEquals(View.VISIBLE, shown(screen, R.id.txtLastSeen));
		// None of the three friend-request buttons shows on the own profile.
		assertEquals(View.GONE, shown(screen, R.id.btnFriendRequest));
		assertEquals(View.GONE, shown(screen, R.id.btnAcceptFriendRequest));
		assertEquals(View.GONE, shown(screen, R.id.btnFriendRequestSent));
		// The picture may load on another thread, so the check waits for it instead of reading the
		// view once.
		assertNotNull(awaitBitmap((ImageView) screen.findViewById(R.id.imgThumbnail)));

		ListView orders = (ListView) screen.findViewById(R.id.contentOrder).findViewById(R.id.list);
		assertEquals(View.VISIBLE, orders.getVisibility());
		// The single saved order is listed with the shop name as title and its relative time as
		// subtitle.
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("La Pasiva", text(row, R.id.txtTitle));
		assertEquals("hace un momento", text(row, R.id.txtSubtitle));

		// buttons and lists are parallel arrays. Each click must open the matching list with the
		// own id and a short title made of the first name and the last initial with a dot.
		int[] buttons = { R.id.btnFriends, R.id.btnPhotos, R.id.btnComments, R.id.btnFavorites };
		Class<?>[] lists = { FriendListActivity.class, PhotoGridActivity.class, CommentListActivity.class, FavoriteListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			Intent next = next(screen);
			assertEquals(lists[i].getName(), next.getComponent().getClassName());
			assertEquals(me.getObjectId(), next.getStringExtra("userId"));
			assertEquals("Ana G.", next.getStringExtra("title"));
		}
	}

	@Test
	public void noLastNameStillShowsAndMissingUserCloses() throws Exception {
		login("Ana", "Gomez");
		// A user without lastName shows just the first name, and the progress bar is hidden once
		// the profile has loaded.
		Activity screen = profile((User) save("_User", "firstName", "Bruno", "status", "ok"));
		assertEquals("Bruno", text(screen.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals(View.GONE, shown(screen, R.id.progressbar));
		// A user deleted before the screen opens makes the profile finish itself.
		User gone = user("Carla", "Ruiz");
		gone.delete();
		assertTrue(profile(gone).isFinishing());
	}

	@Test
	public void orderOfAnAuthorWithoutLastNameOpens() throws Exception {
		// With an empty last name, tapping the order passes just the first name as title, with no
		// initial and no dot.
		save("Activity", "author", login("Ana", ""), "shop", save("Shop", "name", "La Pasiva"));
		Activity screen = profile(null);
		ListView orders = (ListView) screen.findViewById(R.id.contentOrder).findViewById(R.id.list);
		orders.getAdapter().getView(0, null, orders).performClick();
		assertEquals("Ana", next(screen).getStringExtra("title"));
	}

	@Test
	public void friendsProfileOpensTheirListsOnlyWhenNotEmpty() throws Exception {
		User me = login("Ana", "Gomez");
		User friend = user("Bruno", "Diaz");
		// Only countFavorites is set. Favorites opens with the friend's id and short title, photos
		// opens nothing, and the friends button opens FriendAddSourceActivity instead of a list.
		friend.put("countFavorites", 1);
		friend.save();
		// A single Friend row from me to the friend with status friend is enough for the orders
		// part to show.
		save("Friend", "user", me, "friend", friend, "status", "friend");

		Activity screen = profile(friend);
		assertEquals("Bruno Diaz", text(screen.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals(View.VISIBLE, shown(screen, R.id.contentOrder));
		screen.findViewById(R.id.btnPhotos).performClick();
		assertNull(next(screen));
		screen.findViewById(R.id.btnFriends).performClick();
		assertEquals(FriendAddSourceActivity.class.getName(), next(screen).getComponent().getClassName());
		screen.findViewById(R.id.btnFavorites).performClick();
		Intent next = next(screen);
		assertEquals(FavoriteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(friend.getObjectId(), next.getStringExtra("userId"));
		assertEquals("Bruno D.", next.getStringExtra("title"));
	}

	@Test
	public void friendRequestSentAcceptedAndRejected() throws Exception {
		User me = login("Ana", "Gomez");
		User bruno = user("Bruno", "Diaz");
		User carla = user("Carla", "Ruiz");
		// The third user has sent me a request: a sent row from that user and a received row from
		// me.
		save("Friend", "user", carla, "friend", me, "status", "sent");
		save("Friend", "user", me, "friend", carla, "status", "received");

		// With no Friend rows between us, the orders are hidden, lists do not open and only the
		// request button shows; clicking it swaps that button for the sent indicator.
		Activity screen = profile(bruno);
		assertEquals(View.GONE, shown(screen, R.id.contentOrder));
		assertEquals(View.VISIBLE, shown(screen, R.id.btnFriendRequest));
		screen.findViewById(R.id.btnFavorites).performClick();
		assertNull(next(screen));
		screen.findViewById(R.id.btnFriendRequest).performClick();
		idle();
		assertEquals(View.GONE, shown(screen, R.id.btnFriendRequest));
		assertEquals(View.VISIBLE, shown(screen, R.id.btnFriendRequestSent));

		// From the other side, the request just sent shows accept and reject. Accepting hides
		// accept, shows the orders and leaves the row from me to that user with status friend.
		ParseBackend.setCurrentUser(bruno);
		screen = profile(me);
		assertEquals(View.VISIBLE, shown(screen, R.id.btnRejectFriendRequest));
		screen.findViewById(R.id.btnAcceptFriendRequest).performClick();
		idle();
		assertEquals(View.GONE, shown(screen, R.id.btnAcceptFriendRequest));
		assertEquals(View.VISIBLE, shown(screen, R.id.contentOrder));
		assertEquals("friend", row(me, bruno).getString("status"));

		ParseBackend.setCurrentUser(me);
		screen = profile(carla);
		assertEquals(View.VISIBLE, shown(screen, R.id.btnAcceptFriendRequest));
		// Rejecting the received request hides the answers, offers a new request and removes the
		// row from the sender to me.
		screen.findViewById(R.id.btnRejectFriendRequest).performClick();
		idle();
		assertEquals(View.GONE, shown(screen, R.id.btnRejectFriendRequest));
		assertEquals(View.VISIBLE, shown(screen, R.id.btnFriendRequest));
		assertNull(row(carla, me));
	}

	/** The Friend row from user to friend, or null. */
	static ParseObject row(User user, User friend) throws Exception {
		// Returns the first Friend row matching both user and friend, or null when there is none;
		// find runs synchronously.
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Friend").whereEqualTo("user", user);
		return query.whereEqualTo("friend", friend).find().stream().findFirst().orElse(null);
	}
}
