/*
 * Saves two shops and searches them through SearchListActivity_: search types the text, clicks
 * btnSearch, waits with idle and returns the result list. The test checks the match counts, the
 * noResults view and that a row opens ShopActivity_ with that shop's id.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 25: searching shops by name. */
public class SearchTest extends AppTest {

	private static ListView search(Activity screen, String text) {
		((TextView) screen.findViewById(R.id.txtSearch)).setText(text);
		screen.findViewById(R.id.btnSearch).performClick();
		idle();
		return screen.findViewById(R.id.list);
	}

	@Test
	public void findsByNameIgnoringAccentsAndOpensTheShop() throws Exception {
		login("Ana", "Gomez");
		String cafe = save("Shop", "name", "Café Central", "address", "18 de Julio 1234").getObjectId();
		save("Shop", "name", "Pizzería", "address", "Rivera 99");
		Activity screen = Robolectric.buildActivity(SearchListActivity_.class, new Intent()).setup().get();

		// A lower-case query without the accent must still match "Café Central".
		ListView list = search(screen, "cafe");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Café Central", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.noResults).getVisibility());
		row.performClick();
		Intent shop = next(screen);
		assertEquals(ShopActivity_.class.getName() + " " + cafe, shop.getComponent().getClassName() + " " + shop.getStringExtra("shopId"));

		// Surrounding spaces and upper case must not stop the match.
		assertEquals(1, search(screen, " CENTRAL ").getAdapter().getCount());
		// A query containing a parenthesis is expected to find no shop.
		assertEquals(0, search(screen, "café (").getAdapter().getCount());
		assertEquals(0, search(screen, "sushi").getAdapter().getCount());
		// noResults is gone while there are rows and visible after an empty search.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.noResults).getVisibility());
	}
}
