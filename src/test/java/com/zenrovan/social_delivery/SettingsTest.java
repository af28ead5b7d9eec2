/*
 * Opens SettingsActivity_, reads the three checkboxes as a string of 0s and 1s, turns two of them
 * off and leaves with back, then checks the stored UserPreference row and its reload. Acting as
 * Luis, it sends Ana a friend request and comments on her order, and expects that only the comment
 * creates a notification for her.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.parse.ParseBackend;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 24: notification settings, and the backend notifying as they say. */
public class SettingsTest extends AppTest {

	/**
	 * The order of these ids sets the digit order in the string from checked.
	 */
	private static final int[] BOXES = { R.id.checkboxFriendRequestReceived, R.id.checkboxFriendRequestAccepts, R.id.checkboxOrderComments };

	private static Activity open() {
		Activity screen = Robolectric.buildActivity(SettingsActivity_.class, new Intent()).setup().get();
		idle();
		return screen;
	}

	private static String checked(Activity screen) {
		// One digit per box: "001" means only order comments are on.
		String states = "";
		for (int id : BOXES) {
			states += ((CheckBox) screen.findViewById(id)).isChecked() ? "1" : "0";
		}
		return states;
	}

	@Test
	public void checkboxesLoadSaveAndDecideNotifications() throws Exception {
		User me = login("Ana", "Gomez");
		User luis = user("Luis", "Perez");
		// No row yet, as right after a first login: all three start on.
		Activity screen = open();
		assertEquals("111", checked(screen));
		screen.findViewById(R.id.checkboxFriendRequestReceived).performClick();
		screen.findViewById(R.id.checkboxFriendRequestAccepts).performClick();
		// The test expects the choices to be stored once the screen is left with back.
		screen.onBackPressed();
		idle();
		ParseObject stored = new ParseQuery<ParseObject>("UserPreference").whereEqualTo("user", me).getFirst();
		assertEquals("001", (stored.getBoolean("notify_friend_request_received") ? "1" : "0")
				+ (stored.getBoolean("notify_friend_request_accepted") ? "1" : "0")
				+ (stored.getBoolean("notify_my_activities_comments") ? "1" : "0"));
		// Reopening the screen must show the saved state, not the default of all on.
		assertEquals("001", checked(open()));

		// Luis sends a friend request (now silenced) and comments on Ana's order (still notified).
		ParseBackend.setCurrentUser(luis);
		me.sendRequest(null);
		idle();
		assertEquals("received", new ParseQuery<ParseObject>("Friend").whereEqualTo("user", me).getFirst().getString("status"));
		save("CommentActivity", "activity", save("Activity", "author", me), "author", luis, "comment", "¡Qué rico!");
		ParseQuery<ParseObject> mine = new ParseQuery<ParseObject>("Notification").whereEqualTo("to", me);
		assertEquals("Luis Perez comentó tu pedido", mine.getFirst().getString("message"));
		// Exactly one notification: the silenced friend request added none.
		assertEquals(1, mine.count());
	}
}
