/*
 * Checks PhotoGridActivity for a shop or a user and PhotoActivity for a single photo, using Photo
 * rows saved by photo(). photo() reads the JPEG file that PublishTest.jpeg points to and stores it
 * with an author, a shop, a public flag and a source. ids() reads the grid's item ids in adapter
 * order, so one string comparison checks both which photos show and their order. Tests switch the
 * current user with login or ParseBackend.setCurrentUser to compare the owner's and another user's
 * view of the same photo.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseBackend;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zalnomex.android.list.WSDListItem;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 12: photo grids of a shop or a user; job 13: one photo. */
public class PhotoTest extends AppTest {

	private static ParseObject photo(User author, ParseObject shop, boolean isPublic) throws Exception {
		// The bytes come from the file behind the URI's path, so the single-photo screen has a
		// real image to decode.
		byte[] jpeg = Files.readAllBytes(new File(PublishTest.jpeg().getPath()).toPath());
		ParseObject photo = save("Photo", "author", author, "shop", shop, "isPublic", isPublic,
				"photo", new ParseFile("photo.jpg", jpeg), "source", "Android");
		return photo;
	}

	private static String ids(GridView grid) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// mId is read from each adapter item in order; trim drops the trailing space, and an
			// empty grid gives an empty string.
			ids.append(((WSDListItem) grid.getAdapter().getItem(i)).mId).append(' ');
		}
		return ids.toString().trim();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void shopGridShowsPublicPhotosNewestFirst() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		// Of the four photos, only the two public ones at this shop should show: the private one
		// by another user and the one at another shop are left out, and the newest comes first.
		ParseObject old = photo(me, shop, true);
		photo(user("Luis", "Perez"), shop, false);
		photo(me, save("Shop", "name", "Otro"), true);
		ParseObject newest = photo(me, shop, true);
		// As ShopBtnPhotosFragment opens it, with the shop screen's extras.
		Activity activity = start(PhotoGridActivity.class, new Intent().putExtra("shopId", shop.getObjectId()));

		assertEquals("Fotos de todos", text(activity, R.id.actionbar_title_txt));
		GridView grid = (GridView) activity.findViewById(R.id.list);
		assertEquals(newest.getObjectId() + " " + old.getObjectId(), ids(grid));
		// Tapping the first cell opens PhotoActivity with the newest photo's id.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent photo = next(activity);
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(newest.getObjectId(), photo.getStringExtra("photoId"));

		// The right action bar button opens a new order for the same shop with the photo extra set
		// to true.
		activity.findViewById(R.id.actionbar_btn_right1).performClick();
		Intent order = next(activity);
		assertEquals(ShopNewOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(shop.getObjectId(), order.getStringExtra("shopId"));
		assertTrue(order.getBooleanExtra("photo", false));
	}

	@Test
	public void userGridShowsAllTheirPhotosWithoutAction() throws Exception {
		login("Ana", "Gomez");
		User author = user("Luis", "Perez");
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		// A user grid shows all of that author's photos, public or private and at any shop, newest
		// first, while another author's photo at the same shop is left out.
		ParseObject open = photo(author, shop, true);
		ParseObject hidden = photo(author, save("Shop", "name", "Otro"), false);
		photo(user("Eva", "Ruiz"), shop, true);
		// As ProfileActivity opens it.
		Activity activity = start(PhotoGridActivity.class,
				new Intent().putExtra("userId", author.getObjectId()).putExtra("title", "Luis P."));

		// The title extra is shown as given, and the right action button's container is hidden for
		// a user grid.
		assertEquals("Luis P.", text(activity, R.id.actionbar_title_txt));
		assertEquals(hidden.getObjectId() + " " + open.getObjectId(), ids((GridView) activity.findViewById(R.id.list)));
		assertEquals(View.GONE, activity.findViewById(R.id.actionbar_container_btn_right1).getVisibility());
	}

	@Test
	public void ownerOfNewPhotoMakesItPrivate() throws Exception {
		User me = login("Ana", "Gomez");
		// isNew marks a photo that was just published: the owner options bar shows and both other
		// bars are hidden.
		ParseObject photo = photo(me, save("Shop", "name", "Pizzeria Roma"), true);
		// As ShopNewOrderActivity opens it after publishing.
		Activity activity = start(PhotoActivity.class,
				new Intent().putExtra("photoId", photo.getObjectId()).putExtra("isNew", true));

		ImageView image = (ImageView) activity.findViewById(R.id.imgThumbnail);
		assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_owner_options).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bar_owner).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bar_user).getVisibility());
		((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(false);
		// Unchecking the box and pressing OK saves isPublic as false and closes the screen.
		activity.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals(false, new ParseQuery<ParseObject>("Photo").get(photo.getObjectId()).getBoolean("isPublic"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ownerDeletesAfterConfirmOthersSeeAuthorAndSource() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject photo = photo(me, save("Shop", "name", "Pizzeria Roma"), true);
		// The same intent, without isNew, is reused for both viewers.
		Intent intent = new Intent().putExtra("photoId", photo.getObjectId());

		// For a user other than the uploader, the viewer bar shows the uploader and the source
		// text, and the owner bar is hidden.
		login("Luis", "Perez");
		Activity activity = start(PhotoActivity.class, intent);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_user).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bar_owner).getVisibility());
		assertEquals("Subida hace un momento por Ana Gomez", text(activity, R.id.txt_description_user));
		assertEquals("via Social Delivery para Android", text(activity, R.id.txt_source_user));

		// Switching back to the uploader without a new login shows the owner bar on a freshly
		// started screen.
		ParseBackend.setCurrentUser(me);
		activity = start(PhotoActivity.class, intent);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bar_owner).getVisibility());
		assertEquals("Subida hace un momento por Ana Gomez", text(activity, R.id.txt_description_owner));
		activity.findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Está seguro que desea eliminar la foto?", shadowOf(confirm).getMessage());
		// Confirming deletes the Photo row, leaves the uploader's countPhotos at 0 and finishes
		// the screen.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, new ParseQuery<ParseObject>("Photo").count());
		assertEquals(0, ParseQuery.getQuery(User.class).get(me.getObjectId()).getInt("countPhotos"));
		assertTrue(activity.isFinishing());
	}
}
