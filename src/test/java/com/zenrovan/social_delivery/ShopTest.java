/*
 * @Before logs in Ana and saves a complete shop: two phones, rating 4, a 2 x 2 icon and a
 * location. The tests open the shop, map, menu and order screens and check texts, images by pixel
 * width, drawables by resource id, and the intents started. png makes a square image of the given
 * size, so each picture is told apart by its width: the icon is 2, the public photo 3 and the
 * private one 4.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.zenrovan.social_delivery.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/** Jobs 6, 7, 8: a shop's detail, its map and its menu. */
public class ShopTest extends AppTest {

	private User me;
	private ParseObject shop;

	@Before
	public void data() throws Exception {
		me = login("Ana", "Gomez");
		shop = save("Shop", "name", "La Esquina", "address", "Calle 1", "phone", List.of("111", "222"),
				"description", "Pizzas", "rating", 4.0, "icon", png(2), "location", new ParseGeoPoint(-34.6, -58.4));
	}

	/** A size x size PNG. */
	private static ParseFile png(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image is enough, since only its size is checked.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return new ParseFile("photo.png", out.toByteArray());
	}

	private static Activity shopScreen(ParseObject shop) {
		return start(ShopActivity_.class, new Intent().putExtra("shopId", shop.getObjectId()));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int imageWidth(View view) {
		// Assumes the view shows a BitmapDrawable; the width identifies which png was loaded.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
	}

	private static int drawableRes(Activity screen, int id) {
		// The shadow gives the resource the drawable was made from, so on and off states are
		// compared as resource ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shopShowsItsDataFavouriteMenuAndParts() throws Exception {
		me.getRelation("favorite").add(shop);
		me.save();
		User friend = user("Beto", "Diaz");
		save("Friend", "user", me, "friend", friend, "status", "friend");
		save("Activity", "author", friend, "shop", shop);
		save("CommentShop", "shop", shop, "author", friend, "rating", 4);
		save("Photo", "shop", shop, "photo", png(3), "isPublic", true);
		// The photos button is expected to show width 3, so this private photo must not be used.
		save("Photo", "shop", shop, "photo", png(4), "isPublic", false);
		save("Product", "shop", shop, "title", "Muzza");

		Activity screen = shopScreen(shop);
		assertEquals("La Esquina", text(screen, R.id.txtTitle));
		assertEquals("Calle 1", text(screen, R.id.txtAddress));
		// Several phones are shown joined with " / ".
		assertEquals("111 / 222", text(screen, R.id.txtPhone));
		assertEquals("Pizzas", text(screen, R.id.txtDescription));
		assertEquals(4f, ((RatingBar) screen.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals(2, imageWidth(screen.findViewById(R.id.imgThumbnail)));
		// Embedded parts: newest public photo, comments button, friends' recent orders.
		assertEquals(3, imageWidth(screen.findViewById(R.id.btnPhotos)));
		screen.findViewById(R.id.btnPhotos).performClick();
		assertEquals("La Esquina", next(screen).getStringExtra("shopName"));
		assertEquals("Ver todos", text(screen, R.id.btnComments));
		// One friend order is listed in the embedded orders part.
		assertEquals(1, ((AdapterView<?>) screen.findViewById(R.id.shopOrders).findViewById(R.id.list)).getAdapter().getCount());

		// Liked at start; the heart unlikes, then likes again.
		assertEquals(R.drawable.ic_menu_favorito_selected, drawableRes(screen, R.id.btnFavorite));
		screen.findViewById(R.id.btnFavorite).performClick();
		idle();
		assertEquals(R.drawable.ic_menu_favorito, drawableRes(screen, R.id.btnFavorite));
		// The unlike is stored: Ana's favourite relation becomes empty.
		assertEquals(0, me.getRelation("favorite").getQuery().count());
		screen.findViewById(R.id.btnFavorite).performClick();
		idle();
		assertEquals(R.drawable.ic_menu_favorito_selected, drawableRes(screen, R.id.btnFavorite));
		assertEquals(1, me.getRelation("favorite").getQuery().count());

		screen.findViewById(R.id.btnMenu).performClick();
		Intent menu = next(screen);
		assertEquals(ProductListActivity_.class.getName(), menu.getComponent().getClassName());
		assertEquals(shop.getObjectId(), menu.getStringExtra("shopId"));
	}

	@Test
	public void recentOrderOfAnAuthorWithoutLastNameOpens() throws Exception {
		// With an empty last name the row title must be "Ana" alone, with no trailing space.
		me.put("lastName", "");
		me.save();
		save("Activity", "author", me, "shop", shop);
		Activity screen = shopScreen(shop);
		AdapterView<?> orders = (AdapterView<?>) screen.findViewById(R.id.shopOrders).findViewById(R.id.list);
		orders.getAdapter().getView(0, null, orders).performClick();
		Intent order = next(screen);
		assertEquals("Ana", order.getStringExtra("title"));
		// Without the title extra, OrderActivity must build the same name itself.
		order.removeExtra("title");
		assertEquals("Ana", text(start(OrderActivity.class, order), R.id.actionbar_title_txt));
	}

	@Test
	public void shopWithoutProductsOrLocationHasNoMenuNorMap() throws ParseException {
		// A shop with only a name: the map button shows its disabled image, and neither map nor
		// menu starts a screen.
		Activity screen = shopScreen(save("Shop", "name", "Kiosco"));
		assertEquals(R.drawable.ic_menu_map_disabled, drawableRes(screen, R.id.btnMap));
		screen.findViewById(R.id.btnMap).performClick();
		screen.findViewById(R.id.btnMenu).performClick();
		assertNull(next(screen));
	}

	@Test
	public void mapCentresOnTheShopAndCallsItsNumber() {
		Activity shopScreen = shopScreen(shop);
		shopScreen.findViewById(R.id.btnMap).performClick();
		Intent intent = next(shopScreen);
		ShopMapActivity screen = start(ShopMapActivity.class, intent);
		// The map is taken from the fragment so its camera and markers can be read.
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		LatLng centre = map.getCameraPosition().target;
		assertEquals(-34.6, centre.latitude, 0);
		assertEquals(-58.4, centre.longitude, 0);
		assertEquals(1, map.getMarkers().size());
		assertEquals(-34.6, map.getMarkers().get(0).getPosition().latitude, 0);

		// Two numbers: a choice, then the call.
		screen.findViewById(R.id.actionbar_btn_right1).performClick();
		// With two numbers a list dialog appears; item 1 picks "222".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertCall("tel:222", screen);

		// One number: called at once.
		screen = start(ShopMapActivity.class, intent.putExtra("phone", new String[] { "333" }));
		screen.findViewById(R.id.actionbar_btn_right1).performClick();
		assertCall("tel:333", screen);
	}

	private static void assertCall(String number, Activity screen) {
		Intent call = next(screen);
		// A call is ACTION_CALL with the number as "tel:" data.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(number, call.getDataString());
	}

	@Test
	public void menuGroupsProductsByCategoryNumberedFromOneAndCalls() throws ParseException {
		// Leaving one phone makes the menu's call button dial at once.
		shop.put("phone", List.of("111"));
		shop.save();
		ParseObject drinks = save("ProductCategory", "title", "Bebidas");
		ParseObject pizzas = save("ProductCategory", "title", "Pizzas");
		// Titles interleave the two categories.
		for (Object[] product : new Object[][] { { "Muzza", pizzas }, { "Agua", drinks }, { "Fugazza", pizzas }, { "Vino", drinks } }) {
			save("Product", "shop", shop, "title", product[0], "productCategory", product[1], "price", "$10");
		}
		// A product of another shop in the same category must not appear.
		save("Product", "shop", save("Shop", "name", "Otro"), "title", "Bife", "productCategory", drinks);

		Activity screen = start(ProductListActivity_.class, new Intent().putExtra("shopId", shop.getObjectId()));
		List<String> rows = BrowseTest.rows((AdapterView<?>) screen.findViewById(R.id.list), R.id.txtPosition, R.id.txtTitle, R.id.txtPrice);
		List<String> drinkRows = List.of("Bebidas", "1 Agua $10", "2 Vino $10");
		List<String> pizzaRows = List.of("Pizzas", "1 Fugazza $10", "2 Muzza $10");
		// Comparing a set of the two groups leaves the category order free, while each group keeps
		// its header first.
		assertEquals(Set.of(drinkRows, pizzaRows), Set.of(rows.subList(0, 3), rows.subList(3, rows.size())));

		screen.findViewById(R.id.actionbar_btn_right1).performClick();
		assertCall("tel:111", screen);

		// A shop that can't be fetched keeps its pointer: the call button finds no number.
		screen = start(ProductListActivity_.class, new Intent().putExtra("shopId", "gone"));
		screen.findViewById(R.id.actionbar_btn_right1).performClick();
		assertNull(next(screen));
	}
}
