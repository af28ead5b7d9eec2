/*
 * Builds categories, subcategories and rated shops, then opens RecommendedListActivity and checks
 * its tabs, paging, the order of each page's shop list, the empty-page message, the opening of a
 * shop, and that the lists come back after the activity is recreated. The shop helper stores a
 * rated Shop with an optional isPremium flag and links it to a subcategory, and page finds a pager
 * child by its title text.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 16: the recommended tab. */
public class RecommendedTest extends AppTest {

	@Test
	public void pagesListPremiumThenBestRatedShops() throws Exception {
		// Bebida has order 2 and Comida order 1, and the tabs are expected as "Comida Bebida";
		// Vacía, with items 0, is expected to get no tab.
		save("Category", "name", "Bebida", "items", 1, "order", 2);
		ParseObject food = save("Category", "name", "Comida", "items", 2, "order", 1);
		ParseObject pizza = save("SubCategory", "name", "Pizza", "category", food);
		save("Category", "name", "Vacía", "items", 0, "order", 0);
		// This subcategory has no category, so Fuera, rated 9, must not appear on the Comida page.
		ParseObject other = save("SubCategory", "name", "Otra");
		shop("Fuera", 9.0, true, other);
		// Six premium shops, P1 to P6, are rated 1 to 6.
		for (int i = 1; i <= 6; i++) {
			shop("P" + i, i, true, pizza);
		}
		// Twenty-seven shops, S0 to S26, are rated by index; isPremium is false on even ones and
		// left unset on odd ones.
		for (int i = 0; i <= 26; i++) {
			shop("S" + i, i, i % 2 == 0 ? Boolean.FALSE : null, pizza);
		}
		login("Ana", "Gomez");

		// Left while the categories load, then back.
		ActivityController<RecommendedListActivity> controller = Robolectric.buildActivity(RecommendedListActivity.class).create().start().resume().pause().resume().visible();
		Activity screen = controller.get();
		idle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.list);
		assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
		// The tab views sit inside the first child of the titles view.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.titles)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("Comida Bebida", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		((CirclePageIndicator) screen.findViewById(R.id.indicator)).setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		idle();

		ListView list = (ListView) page(pager, "Comida").findViewById(R.id.list);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = text(list.getAdapter().getView(i, null, list), R.id.txtTitle);
		}
		// Expected are five premium shops by rating (P6 to P2), then the best-rated others: 5 + 25
		// rows (S26 down to S2) = 30, which leaves out P1, S1 and S0.
		assertEquals("[P6, P5, P4, P3, P2, S26, S25]", Arrays.toString(Arrays.copyOf(names, 7)));
		assertEquals(30, names.length);
		assertEquals("S2", names[29]);
		assertEquals("", text(page(pager, "Comida"), R.id.txtListMessage));
		// Bebida has no shops linked through a subcategory, so its page shows the empty message.
		assertEquals("No se ha encontrado ningún recomendado en esta categoría", text(page(pager, "Bebida"), R.id.txtListMessage));

		list.getAdapter().getView(0, null, list).performClick();
		Intent next = next(screen);
		assertEquals(ShopActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("P6", new ParseQuery<ParseObject>("Shop").get(next.getStringExtra("shopId")).getString("name"));

		// Rotated: the pages are made again by the system.
		controller.recreate();
		idle();
		pager = (ViewPager) controller.get().findViewById(R.id.list);
		assertEquals(30, ((ListView) page(pager, "Comida").findViewById(R.id.list)).getAdapter().getCount());
	}

	private static void shop(String name, double rating, Boolean premium, ParseObject subCategory) throws Exception {
		ParseObject shop = save("Shop", "name", name, "rating", rating);
		// A null premium leaves the field unset, a third case the list must handle besides true
		// and false.
		if (premium != null) {
			shop.put("isPremium", premium);
		}
		// The relation is added after the first save and stored by the second.
		shop.getRelation("subCategory").add(subCategory);
		shop.save();
	}

	/** The pager's page of the category. */
	private static View page(ViewPager pager, String category) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (category.equals(text(pager.getChildAt(i), R.id.titlebarTitleTxt))) {
				return pager.getChildAt(i);
			}
		}
		// Only pager children that already exist are searched; a missing title fails the test.
		throw new AssertionError("no page " + category);
	}
}
