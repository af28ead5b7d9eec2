/*
 * Tests the friends' orders tab against Parse data in which only confirmed friends' Activity
 * records should appear. The first test checks the row's name, shop, relative date and icon, and
 * that a tap opens the order; the second checks that with nothing to show the tab offers two ways
 * to add friends.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.ParseObject;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 15: the friends' orders tab. */
public class FriendsOrderTest extends AppTest {

	@Test
	public void listsFriendsOrdersAndOpensOne() throws Exception {
		User me = login("Ana", "Gomez");
		User friend = user("Bruno", "Diaz");
		// An icon is set so that loading the row thumbnail can be checked.
		friend.put("icon", ProfileTest.picture());
		friend.save();
		save("Friend", "user", me, "friend", friend, "status", "friend");
		User stranger = user("Carla", "Ruiz");
		// Carla's request is only sent, so her order must not be listed, leaving 1 row.
		save("Friend", "user", me, "friend", stranger, "status", "sent");
		ParseObject shop = save("Shop", "name", "La Pasiva");
		ParseObject order = save("Activity", "author", friend, "shop", shop);
		save("Activity", "author", stranger, "shop", shop);

		Activity screen = Robolectric.buildActivity(FriendsOrderListActivity_.class).setup().get();
		idle();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.buttons).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The title is the first name plus the surname's initial, and a record just saved reads
		// "hace un momento".
		assertEquals("Bruno D.", text(row, R.id.txtTitle));
		assertEquals("La Pasiva", text(row, R.id.txtSubtitle));
		assertEquals("hace un momento", text(row, R.id.txtDate));
		// The thumbnail loads asynchronously, so the test waits for a bitmap.
		assertNotNull(ProfileTest.awaitBitmap((ImageView) row.findViewById(R.id.imgThumbnail)));

		row.performClick();
		// The order screen gets the Activity record's id and the friend's short name as its title.
		Intent next = next(screen);
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.getObjectId(), next.getStringExtra("activityId"));
		assertEquals("Bruno D.", next.getStringExtra("title"));
	}

	@Test
	public void withoutOrdersOffersToAddFriends() throws Exception {
		// Without friends or orders, the button bar shows and the progress bar is hidden.
		login("Ana", "Gomez");
		Activity screen = Robolectric.buildActivity(FriendsOrderListActivity_.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buttons).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
		screen.findViewById(R.id.btnSocialDelivery).performClick();
		assertEquals(FriendAddActivity.class.getName(), next(screen).getComponent().getClassName());
		screen.findViewById(R.id.btnFacebook).performClick();
		assertEquals(FriendAddFacebookActivity.class.getName(), next(screen).getComponent().getClassName());
	}

}
