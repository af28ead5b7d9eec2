/*
 * Saves Notification rows for the logged-in user and checks NotificationListActivity's rows, taps
 * and pull-to-refresh. notify() saves a row addressed to the field me, so me must be set by login
 * before it is called. tap() builds a row view, clicks it and returns the intent the screen
 * started. The first test saves four rows for me plus one for another user and expects only the
 * four, newest first. A pull-down gesture then reloads the list with a fifth row.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;


/** Job 23: the user's notifications. */
public class NotificationTest extends AppTest {

	private User me;

	/**
	 * Every row goes to me as recipient; target and targetId choose which screen a tap opens.
	 */
	private void notify(User from, String message, String target, String targetId) throws Exception {
		save("Notification", "to", me, "from", from, "message", message, "target", target, "targetId", targetId);
	}

	/**
	 * getView with a null convertView inflates a fresh row for that position, so the click goes
	 * through that row's own listener.
	 */
	private static Intent tap(Activity screen, ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
		return next(screen);
	}

	@Test
	public void newestFirstWithSenderOpensTargetsAndRefreshes() throws Exception {
		me = login("Ana", "Gomez");
		User luis = user("Luis", "Perez");
		luis.put("icon", new ParseFile("luis.png", png(3, 2)));
		luis.save();
		String shopId = save("Shop", "name", "Café").getObjectId();
		notify(luis, "Luis visitó un local", "Shop", shopId);
		notify(luis, "Luis comentó tu pedido", "Activity", "order1");
		notify(luis, "Luis te envió una solicitud de amistad", "User", luis.getObjectId());
		notify(user("Otro", "Usuario"), "Otro te saludó", "User", "x");
		// This row is addressed to another user and must not appear, which is why the count below
		// is 4.
		save("Notification", "to", luis, "from", me, "message", "para Luis", "target", "User", "targetId", "y");

		Activity screen = Robolectric.buildActivity(NotificationListActivity.class, new Intent()).setup().get();
		idle();
		ListView list = screen.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		// Rows are newest first, so position 0 is the greeting saved last, position 1 the friend
		// request, position 2 the order comment and position 3 the shop visit.
		View row = list.getAdapter().getView(1, null, list);
		// idle() lets the sender's picture load into the row before its bitmap size is checked.
		idle();
		assertEquals("Luis te envió una solicitud de amistad", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("hace un momento", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
		Bitmap picture = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgThumbnail)).getDrawable()).getBitmap();
		assertEquals("3x2", picture.getWidth() + "x" + picture.getHeight());

		assertEquals(ProfileActivity_.class.getName(), tap(screen, list, 1).getComponent().getClassName());
		Intent order = tap(screen, list, 2);
		assertEquals(OrderActivity.class.getName() + " order1", order.getComponent().getClassName() + " " + order.getStringExtra("activityId"));
		Intent shop = tap(screen, list, 3);
		assertEquals(ShopActivity_.class.getName() + " " + shopId, shop.getComponent().getClassName() + " " + shop.getStringExtra("shopId"));
		// The right action bar button opens settings.
		screen.findViewById(R.id.actionbar_btn_right1).performClick();
		assertEquals(SettingsActivity_.class.getName(), next(screen).getComponent().getClassName());

		// A new one appears after pulling the list down from its top.
		notify(luis, "Luis aceptó tu solicitud de amistad", "User", luis.getObjectId());
		// A touch goes down at y=10, moves to y=600 and lifts at 600, a 590-pixel drag starting at
		// the list's top, which the list takes as a pull to refresh.
		long now = SystemClock.uptimeMillis();
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 50, touch[1], 0));
		}
		idle();
		// The reload brings in the notification saved just before the gesture, and it sorts first
		// as the newest.
		assertEquals(5, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Luis aceptó tu solicitud de amistad", ((TextView) newest.findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void noNotificationsSaysSo() throws Exception {
		login("Ana", "Gomez");
		Activity screen = Robolectric.buildActivity(NotificationListActivity.class, new Intent()).setup().get();
		idle();
		// With no rows, the empty-state text view is shown with its message.
		TextView none = screen.findViewById(R.id.noResults);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("No hay notificationes", none.getText().toString());
	}
}
