/*
 * Checks the bars shared by the tab screens. The notification badge counts only the signed-in
 * user's notifications and hides after a pause and resume once none are left. Each tab button
 * starts its screen with only FLAG_ACTIVITY_CLEAR_TOP and no extras, and the logo and two right
 * action buttons open About us, search and notifications. A non-tab screen's back button finishes
 * it.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job 27: the tab bar and action bar of a tab screen, and the back button of another screen. */
public class BarsTest extends AppTest {

	@Test
	public void tabsActionsAndBadge() throws Exception {
		User me = login("Ana", "Gomez");
		User other = user("Otro", "Usuario");
		ParseObject first = save("Notification", "to", me, "message", "hola");
		ParseObject second = save("Notification", "to", me, "message", "chau");
		// Two notifications go to the signed-in user and one goes to someone else, so a badge of
		// "2" shows that the count is filtered by recipient.
		save("Notification", "to", other, "message", "no es mía");
		// A screen of each tab base, opened with extras that no tab hands on.
		List<ActivityController<? extends Activity>> controllers = List.of(
				tabScreen(CategoryGridActivity.class, new Intent().putExtra("autoLogin", true), R.id.tabbar_btn_delivery),
				tabScreen(ProfileActivity_.class, new Intent().putExtra("userId", other.getObjectId()), R.id.tabbar_btn_friends));

		// Back on each screen with no notifications left: the badge hides.
		first.delete();
		// Deleted synchronously, so no notifications are left by the time the screens resume.
		second.delete();
		for (ActivityController<? extends Activity> controller : controllers) {
			// Pausing and resuming makes each screen recount, and idle() runs that count before
			// the badge is read.
			controller.pause().resume();
			idle();
			assertEquals(View.GONE, controller.get().findViewById(R.id.actionbar_notification_badge).getVisibility());
		}
	}

	/**
	 * Checks one tab screen's bars and returns its controller so the caller can drive its
	 * lifecycle later.
	 */
	private static ActivityController<? extends Activity> tabScreen(Class<? extends Activity> screen, Intent intent, int selectedTab) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		Activity tabs = controller.get();
		idle();
		TextView badge = tabs.findViewById(R.id.actionbar_notification_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The screen was built after the three notifications were saved, so its first count after
		// idle() must be 2.
		assertEquals("2", badge.getText().toString());
		assertTrue(tabs.findViewById(selectedTab).isSelected());
		// Only the screen's own tab is selected, and recommended is checked as a tab that must not
		// be.
		assertFalse(tabs.findViewById(R.id.tabbar_btn_recommended).isSelected());

		int[] buttons = { R.id.tabbar_btn_delivery, R.id.tabbar_btn_friends, R.id.tabbar_btn_recommended,
				R.id.tabbar_btn_favorites, R.id.tabbar_btn_profile };
		Class<?>[] screens = { CategoryGridActivity.class, FriendsOrderListActivity_.class, RecommendedListActivity.class,
				FavoriteListActivity.class, ProfileActivity_.class };
		// buttons and screens are parallel arrays, so the i-th button must start the i-th screen.
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			Intent next = next(tabs);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Flags must equal CLEAR_TOP exactly and extras must be null, so the autoLogin and
			// userId extras of the starting intent are not handed on.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
			assertNull(next.getExtras());
		}
		int[] actions = { R.id.actionbar_btn_logo, R.id.actionbar_btn_right1, R.id.actionbar_btn_right2 };
		// Reuses screens as a second parallel array for the logo and the two right action buttons.
		screens = new Class<?>[] { AboutUsActivity.class, SearchListActivity_.class, NotificationListActivity.class };
		for (int i = 0; i < actions.length; i++) {
			tabs.findViewById(actions[i]).performClick();
			assertEquals(screens[i].getName(), next(tabs).getComponent().getClassName());
		}
		return controller;
	}

	@Test
	public void backButtonClosesTheScreen() {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent()).setup().get();
		// About us is not a tab screen, so it shows the back button instead, and a click on it
		// finishes the activity.
		about.findViewById(R.id.actionbar_btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
