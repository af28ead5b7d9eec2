package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Job 27: the tab bar and action bar of a tab screen, and the back button of another screen. */
public class BarsTest extends AppTest {

	@Test
	public void tabsActionsAndBadge() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject first = save("Notification", "to", me, "message", "hola");
		ParseObject second = save("Notification", "to", me, "message", "chau");
		save("Notification", "to", user("Otro", "Usuario"), "message", "no es mía");
		ActivityController<CategoryGridActivity> controller = Robolectric.buildActivity(CategoryGridActivity.class, new Intent()).setup();
		Activity grid = controller.get();
		idle();
		TextView badge = grid.findViewById(R.id.actionbar_notification_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertTrue(grid.findViewById(R.id.tabbar_btn_delivery).isSelected());
		assertFalse(grid.findViewById(R.id.tabbar_btn_profile).isSelected());

		int[] tabs = { R.id.tabbar_btn_delivery, R.id.tabbar_btn_friends, R.id.tabbar_btn_recommended,
				R.id.tabbar_btn_favorites, R.id.tabbar_btn_profile };
		Class<?>[] screens = { CategoryGridActivity.class, FriendsOrderListActivity_.class, RecommendedListActivity.class,
				FavoriteListActivity.class, ProfileActivity_.class };
		for (int i = 0; i < tabs.length; i++) {
			grid.findViewById(tabs[i]).performClick();
			Intent next = next(grid);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		}
		int[] actions = { R.id.actionbar_btn_logo, R.id.actionbar_btn_right1, R.id.actionbar_btn_right2 };
		screens = new Class<?>[] { AboutUsActivity.class, SearchListActivity_.class, NotificationListActivity.class };
		for (int i = 0; i < actions.length; i++) {
			grid.findViewById(actions[i]).performClick();
			assertEquals(screens[i].getName(), next(grid).getComponent().getClassName());
		}

		// Back on the screen with no notifications left: the badge hides.
		controller.pause();
		first.delete();
		second.delete();
		controller.resume();
		idle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void backButtonClosesTheScreen() {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent()).setup().get();
		about.findViewById(R.id.actionbar_btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
