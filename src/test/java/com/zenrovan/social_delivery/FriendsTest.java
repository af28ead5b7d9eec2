/*
 * Tests the friends list, its search and its owner-only removal, and adding friends from the app
 * or from Facebook. Friendships are stored as two Friend rows, one per direction, and the test
 * checks both rows and each user's countFriends after a change. Dialogs are driven through the
 * latest shadowed AlertDialog, and search changes the list only after idle runs the work it posts.
 */
package com.zenrovan.social_delivery;

import static com.zenrovan.social_delivery.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19-22: the friends list and adding friends from the app or from Facebook. */
public class FriendsTest extends AppTest {

	/** The rows' titles, comma separated. */
	private static String rows(Activity screen) {
		// Builds every row from the adapter; an empty list gives "".
		ListView list = (ListView) screen.findViewById(R.id.list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : ", ").append(text(list.getAdapter().getView(i, null, list), R.id.txtTitle));
		}
		return names.toString();
	}

	private static View item(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the action bar search, types the text and presses the button. */
	private static void search(Activity screen, String text, int button) {
		// The search text is typed into the dialog's only view; the positive button applies it,
		// and the negative button is expected to clear the filter.
		screen.findViewById(R.id.actionbar_btn_right1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Presses the positive button of the latest confirmation dialog and lets its work finish.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * A friendship is two rows, one in each direction, both with status friend.
	 */
	private static void befriend(User a, User b) throws Exception {
		save("Friend", "user", a, "friend", b, "status", "friend");
		save("Friend", "user", b, "friend", a, "status", "friend");
	}

	private static int countFriends(User user) throws Exception {
		// Fetches the user again so that the stored counter is read.
		return ParseQuery.getQuery(User.class).get(user.getObjectId()).getInt("countFriends");
	}

	@Test
	public void friendListSearchAddAndOwnerRemoves() throws Exception {
		User me = login("Ana", "Gomez");
		User carla = user("Carla", "Ruiz");
		User bruno = user("Bruno", "Diaz");
		befriend(me, carla);
		befriend(me, bruno);
		save("Friend", "user", me, "friend", user("Dario", "Paz"), "status", "sent");
		// Bruno starts at 1 so that removing him must bring his counter to 0.
		bruno.put("countFriends", 1);
		bruno.save();

		Intent intent = new Intent().putExtra("userId", me.getObjectId()).putExtra("title", "Ana G.");
		Activity screen = start(FriendListActivity.class, intent);
		// Friends are sorted by name; Dario's request is only sent, so he is not listed.
		assertEquals("Bruno Diaz, Carla Ruiz", rows(screen));
		// "CAR" matches Carla Ruiz regardless of case.
		search(screen, "CAR", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Carla Ruiz", rows(screen));
		search(screen, "x", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Bruno Diaz, Carla Ruiz", rows(screen));
		screen.findViewById(R.id.actionbar_btn_right2).performClick();
		assertEquals(FriendAddSourceActivity.class.getName(), next(screen).getComponent().getClassName());

		// Row 0 is Bruno; removing him deletes both Friend rows and lowers both counters.
		assertTrue(item(screen, 0).performLongClick());
		confirm();
		assertEquals("Carla Ruiz", rows(screen));
		assertNull(row(me, bruno));
		assertNull(row(bruno, me));
		assertEquals(1, countFriends(me));
		assertEquals(0, countFriends(bruno));

		// Carla's list, seen by me: no add action, no removal; tapping me opens my own profile.
		screen = start(FriendListActivity.class, new Intent().putExtra("userId", carla.getObjectId()).putExtra("title", "Carla R."));
		// On someone else's list the add action is hidden and rows cannot be long-clicked.
		assertEquals(View.GONE, screen.findViewById(R.id.actionbar_container_btn_right2).getVisibility());
		assertEquals("Ana Gomez", rows(screen));
		assertFalse(item(screen, 0).isLongClickable());
		item(screen, 0).performClick();
		Intent next = next(screen);
		assertEquals(ProfileActivity_.class.getName(), next.getComponent().getClassName());
		// Tapping the signed-in user opens the own profile, so no userId is passed.
		assertNull(next.getStringExtra("userId"));
	}

	@Test
	public void addSourceOpensBothWays() {
		Activity screen = start(FriendAddSourceActivity.class, null);
		screen.findViewById(R.id.btnSocialDelivery).performClick();
		assertEquals(FriendAddActivity.class.getName(), next(screen).getComponent().getClassName());
		screen.findViewById(R.id.btnFacebook).performClick();
		assertEquals(FriendAddFacebookActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void addFromAppSendsRequest() throws Exception {
		User me = login("Ana", "Gomez");
		befriend(me, user("Bruno", "Diaz"));
		User carla = user("Carla", "Ruiz");
		User camila = user("Camila", "Sosa");
		// Dario already has a pending request, and Bruno is already a friend, so the add list
		// keeps only Camila and Carla.
		save("Friend", "user", me, "friend", user("Dario", "Paz"), "status", "received");

		Activity screen = start(FriendAddActivity.class, null);
		assertEquals("Camila Sosa, Carla Ruiz", rows(screen));
		search(screen, "ruiz", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Carla Ruiz", rows(screen));
		// Sending the request removes Carla from the list and writes sent on my row and received
		// on hers.
		item(screen, 0).performClick();
		confirm();
		assertEquals("", rows(screen));
		assertEquals("sent", row(me, carla).getString("status"));
		assertEquals("received", row(carla, me).getString("status"));

		// Camila's record is gone by the time the request goes out: the screen says so.
		screen = start(FriendAddActivity.class, null);
		// On the new screen Carla is pending, so row 0 is Camila; deleting her between the tap and
		// the confirmation makes the request fail with a message.
		item(screen, 0).performClick();
		camila.delete();
		confirm();
		assertEquals("No se ha podido enviar la solicitud de amistad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void addFromFacebookOpensRequestDialogAndRecordsRequest() throws Exception {
		User me = login("Ana", "Gomez");
		User sofia = user("Sofía", "Pereira");
		// This facebookId ties Sofía's account to an entry in the Facebook friends list the screen
		// loads.
		sofia.put("facebookId", "100004000000003");
		sofia.save();

		Activity screen = start(FriendAddFacebookActivity.class, null);
		assertEquals("Desde Facebook", text(screen.getWindow().getDecorView(), R.id.titlebarTitleTxt));
		assertEquals("Martín Rodríguez, Sofía Pereira, Diego Silva", rows(screen));
		// Row 1 is Sofía: tapping her drops her row and opens a Facebook request WebDialog.
		item(screen, 1).performClick();
		assertEquals("Martín Rodríguez, Diego Silva", rows(screen));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog && dialog.isShowing());
		// Pressing the dialog's button closes it, and after idle the request is stored as sent.
		dialog.findViewById(android.R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		idle();
		assertEquals("sent", row(me, sofia).getString("status"));

		// Signed out of Facebook, the friends request fails: the screen says so.
		Session.setAccount(null);
		start(FriendAddFacebookActivity.class, null);
		assertEquals("No se ha podido cargar la lista de amigos de Facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
