/*
 * Tests browsing from categories through subcategories to shops, on Parse data rebuilt before each
 * test and a shadowed location manager that places the device at a fixed point. Shops sit at known
 * distances north of that point, so the 5 km near-me filter keeps a predictable subset. The row
 * helpers build each row through the adapter's getView, so texts and clicks are checked as the
 * adapter binds them. Started screens are read back as Intents through next, and idle runs pending
 * work before results are asserted.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 4, 5: categories, subcategories and shops, all or near the device (5 km). */
public class BrowseTest extends AppTest {

	/**
	 * The device's place and the degrees of latitude per kilometre, since one degree is about
	 * 111.2 km; a shop 4 km north sits at LAT + 4/111.2, about -34.564.
	 */
	static final double LAT = -34.6, LNG = -58.4, KM = 1 / 111.2;

	/**
	 * Kept so that tests can compare object ids in the Intents that screens start.
	 */
	private ParseObject comida, pizza, cerveza, zeta;

	@Before
	public void data() throws ParseException {
		login("Ana", "Gomez");
		// The grid is expected to sort by order, so Bebidas (1) comes before Comida (2), and to
		// hide Vacía, whose items is 0; hence a count of 2.
		comida = save("Category", "name", "Comida", "order", 2, "items", 2);
		ParseObject bebidas = save("Category", "name", "Bebidas", "order", 1, "items", 1);
		save("Category", "name", "Vacía", "order", 0, "items", 0);
		pizza = save("SubCategory", "name", "Pizza", "category", comida);
		ParseObject sushi = save("SubCategory", "name", "Sushi", "category", comida);
		cerveza = save("SubCategory", "name", "Cerveza", "category", bebidas);
		// Pizza has Zeta at 4 km and Alfa at 6 km, and Sushi has Mar at 20 km, so only Zeta is
		// within 5 km.
		zeta = shop("Zeta", pizza, 4, 3);
		shop("Alfa", pizza, 6, 5);
		shop("Mar", sushi, 20, 4);
	}

	/** A shop of the subcategory, km north of the device. */
	private static ParseObject shop(String name, ParseObject sub, double km, double rating) throws ParseException {
		// Only the latitude is moved, so the distance to the device is km along the meridian.
		ParseObject shop = save("Shop", "name", name, "address", name + " 1", "rating", rating,
				"location", new ParseGeoPoint(LAT + km * KM, LNG));
		// The relation add is only stored by the save on the next line.
		shop.getRelation("subCategory").add(sub);
		shop.save();
		return shop;
	}

	/** Turns location on at the device's place, or off. */
	static void location(boolean on) {
		// The network provider is switched off so that GPS is the only source of a fix; with on
		// false the last known location is null.
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? here : null);
	}

	static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh view for the position, so
		// clicks on it run the row's own click handling.
		return list.getAdapter().getView(position, null, list);
	}

	/** Each row's texts in the given views, joined by spaces. */
	static List<String> rows(AdapterView<?> list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				TextView view = row(list, i).findViewById(id);
				if (view != null) {
					// Missing views are skipped, and a space goes only between texts; title Pizza
					// and subtitle 2 locales give "Pizza 2 locales".
					text.append(text.length() == 0 ? "" : " ").append(view.getText());
				}
			}
			rows.add(text.toString());
		}
		return rows;
	}

	private Intent shops(String title) {
		// nearMe starts as false; a caller that needs true puts the extra again and overrides it.
		return new Intent().putExtra("subCategoryId", pizza.getObjectId()).putExtra("title", title).putExtra("nearMe", false);
	}

	@Test
	public void categoriesByOrderOpenSubcategoriesOrTheLoneSubcategorysShops() throws ParseException {
		Activity grid = start(CategoryGridActivity.class, new Intent());
		AdapterView<?> list = grid.findViewById(R.id.list);
		// Three categories are saved, but the empty one is not listed.
		assertEquals(2, list.getAdapter().getCount());

		// Row 0 is Bebidas, whose single subcategory Cerveza opens the shop list directly, titled
		// with the category name and not near me.
		row(list, 0).performClick();
		idle();
		Intent shops = next(grid);
		assertEquals(ShopListActivity_.class.getName(), shops.getComponent().getClassName());
		assertEquals(cerveza.getObjectId(), shops.getStringExtra("subCategoryId"));
		assertEquals("Bebidas", shops.getStringExtra("title"));
		assertFalse(shops.getBooleanExtra("nearMe", true));

		// Comida has two subcategories, so its row opens the subcategory list instead.
		row(list, 1).performClick();
		Intent subs = next(grid);
		assertEquals(SubCategoryListActivity.class.getName(), subs.getComponent().getClassName());
		assertEquals(comida.getObjectId(), subs.getStringExtra("categoryId"));
		assertEquals("Comida", subs.getStringExtra("title"));

		// A lone subcategory that can't be found shows the retry view.
		cerveza.delete();
		// With Cerveza deleted, the lone-subcategory lookup fails: the retry view is shown and no
		// screen is started.
		row(list, 0).performClick();
		idle();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.unreachable).getVisibility());
		assertNull(next(grid));
	}

	@Test
	public void subcategoriesCountTheirShopsAllOrNearMe() {
		// With location off, pressing Near me is expected to show an alert dialog and not a
		// filtered list.
		location(false);
		Activity screen = start(SubCategoryListActivity.class,
				new Intent().putExtra("categoryId", comida.getObjectId()).putExtra("title", "Comida"));
		AdapterView<?> list = screen.findViewById(R.id.list);
		// The subtitle counts the shops in the singular or plural: Pizza has Zeta and Alfa, Sushi
		// has Mar.
		assertEquals(List.of("Pizza 2 locales", "Sushi 1 local"), rows(list, R.id.txtTitle, R.id.txtSubtitle));

		screen.findViewById(R.id.btnNearMe).performClick();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Near me now keeps Pizza with Zeta alone and drops Sushi, because Mar is 20 km away.
		location(true);
		screen.findViewById(R.id.btnAll).performClick();
		screen.findViewById(R.id.btnNearMe).performClick();
		idle();
		assertEquals(List.of("Pizza 1 local"), rows(list, R.id.txtTitle, R.id.txtSubtitle));

		row(list, 0).performClick();
		Intent shops = next(screen);
		assertEquals(ShopListActivity_.class.getName(), shops.getComponent().getClassName());
		assertEquals(pizza.getObjectId(), shops.getStringExtra("subCategoryId"));
		// The shop list's title joins the category and the subcategory, and the near-me choice is
		// passed on.
		assertEquals("Comida Pizza", shops.getStringExtra("title"));
		assertTrue(shops.getBooleanExtra("nearMe", false));
	}

	@Test
	public void leavingStopsTheGpsAndALateFixKeepsAll() {
		// GPS is enabled but has no last known fix, so the shop list must ask for updates;
		// destroying it must remove its listener.
		location(false);
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<ShopListActivity_> shops = Robolectric.buildActivity(ShopListActivity_.class, shops("Pizza").putExtra("nearMe", true)).setup();
		idle();
		assertEquals(1, gps.getLocationUpdateListeners().size());
		shops.destroy();
		assertTrue(gps.getLocationUpdateListeners().isEmpty());

		Activity subs = start(SubCategoryListActivity.class, new Intent().putExtra("categoryId", comida.getObjectId()).putExtra("title", "Comida"));
		// Choosing All before the fix arrives means the late fix must leave the full list in
		// place.
		subs.findViewById(R.id.btnNearMe).performClick();
		subs.findViewById(R.id.btnAll).performClick();
		idle();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		gps.simulateLocation(here);
		idle();
		assertEquals(List.of("Pizza 2 locales", "Sushi 1 local"), rows((AdapterView<?>) subs.findViewById(R.id.list), R.id.txtTitle, R.id.txtSubtitle));
	}

	@Test
	public void shopsByNameThenOnlyWithin5KmOpenTheShop() {
		// Shops are listed by name: Alfa (6 km, rating 5) before Zeta (4 km), each row showing its
		// name and its address "name 1".
		location(true);
		Activity screen = start(ShopListActivity_.class, shops("Comida Pizza"));
		assertEquals("Comida Pizza", ((TextView) screen.findViewById(R.id.titlebarTitleTxt)).getText().toString());
		AdapterView<?> list = screen.findViewById(R.id.list);
		assertEquals(List.of("Alfa Alfa 1", "Zeta Zeta 1"), rows(list, R.id.txtTitle, R.id.txtSubtitle));
		assertEquals(5f, ((RatingBar) row(list, 0).findViewById(R.id.ratingbar)).getRating(), 0);

		screen.findViewById(R.id.btnNearMe).performClick();
		idle();
		// Only Zeta is within 5 km.
		assertEquals(List.of("Zeta"), rows(list, R.id.txtTitle));

		row(list, 0).performClick();
		Intent shop = next(screen);
		assertEquals(ShopActivity_.class.getName(), shop.getComponent().getClassName());
		assertEquals(zeta.getObjectId(), shop.getStringExtra("shopId"));
	}

	@Test
	public void offlineShopListShowsUnreachableAndRetries() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The network is saved before it is cleared, so that it can be restored for the retry.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity screen = start(ShopListActivity_.class, shops("Pizza"));
		View unreachable = screen.findViewById(R.id.unreachable);
		assertEquals(View.VISIBLE, unreachable.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Tapping the retry view reloads and shows both Pizza shops, Zeta and Alfa.
		unreachable.performClick();
		idle();
		assertEquals(View.GONE, unreachable.getVisibility());
		assertEquals(2, ((AdapterView<?>) screen.findViewById(R.id.list)).getAdapter().getCount());
	}
}
