/*
 * Robolectric tests drive the order-publishing screen and the shop-comment screen through their
 * buttons, then check the stored Parse rows and the intents each screen started. jpeg writes a
 * real temporary JPEG, newOrder builds ShopNewOrderActivity with the extras it reads, pickPhoto
 * answers the source picker and feeds the JPEG back as an activity result, and orders reads back
 * every "Activity" row. Each test calls idle after a save click before it checks rows or intents.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 9: publishing an order; job 10: commenting on a shop. */
public class PublishTest extends AppTest {

	/** A real JPEG file, as the gallery or the camera gives it. */
	static Uri jpeg() throws Exception {
		// createTempFile gives each call its own file, so every picked photo has a distinct path.
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 60 x 40 bitmap compressed as JPEG at quality 90 yields non-empty bytes, which the
			// first test checks on the stored ParseFile.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The file Uri becomes the data of the result Intent in pickPhoto.
		return Uri.fromFile(file);
	}

	/** ShopNewOrderActivity as ShopActivity opens it (btnPhoto or btnPublish). */
	private Activity newOrder(ParseObject shop, boolean photo) {
		// With photo true the first test answers the picker at once without clicking btnPhoto,
		// while the second test passes false and clicks btnPhoto itself; the null icon URL is cast
		// so the String overload of putExtra is chosen.
		Intent intent = new Intent().putExtra("photo", photo).putExtra("shopId", shop.getObjectId())
				.putExtra("shopName", shop.getString("name")).putExtra("shopIconUrl", (String) null);
		return Robolectric.buildActivity(ShopNewOrderActivity.class, intent).setup().get();
	}

	/** Picks the source in the picker dialog and gives the activity the picture. */
	private void pickPhoto(Activity activity, int source, String action) throws Exception {
		// Item 0 is paired with ACTION_IMAGE_CAPTURE and item 1 with ACTION_GET_CONTENT, so 0 is
		// the camera and 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent request = next(activity);
		assertEquals(action, request.getAction());
		// The same request intent is answered with RESULT_OK, as if the camera or gallery had
		// returned the JPEG.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(jpeg()));
	}

	private static List<ParseObject> orders() throws Exception {
		// The query has no filter, so get(0) in the tests holds only while a single order exists.
		return new ParseQuery<ParseObject>("Activity").find();
	}

	@Test
	public void photoFromGalleryWithCommentIsSavedSharedAndOpened() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		Activity activity = newOrder(shop, true);
		pickPhoto(activity, 1, Intent.ACTION_GET_CONTENT);
		((TextView) activity.findViewById(R.id.txtComment)).setText("Muy rica");
		activity.findViewById(R.id.btnSave).performClick();
		idle();

		// Saving with Facebook on shows a dialog first; button1 is its positive button, and only
		// after it is pressed are Twitter and the viewer started.
		Dialog facebook = ShadowDialog.getLatestDialog();
		assertTrue(facebook.isShowing());
		facebook.findViewById(android.R.id.button1).performClick();
		idle();
		// The last started screen comes first.
		Intent viewer = next(activity);
		// The Twitter intent was started before the photo viewer.
		Intent twitter = next(activity);
		assertTrue(twitter.getData().toString().startsWith("https://twitter.com/intent/tweet"));
		// The tweet text is "Pedido hecho en " plus the shop name, ": " and the comment.
		assertEquals("Pedido hecho en Pizzeria Roma: Muy rica", twitter.getData().getQueryParameter("text"));

		ParseObject order = orders().get(0);
		assertEquals("Muy rica", order.getString("description"));
		assertEquals(me.getObjectId(), order.getParseObject("author").getObjectId());
		assertEquals(shop.getObjectId(), order.getParseObject("shop").getObjectId());
		// The photo is reached through the order's "photos" relation, not a pointer.
		ParseObject photo = order.getRelation("photos").getQuery().getFirst();
		assertTrue(photo.getBoolean("isPublic"));
		assertEquals("Android", photo.getString("source"));
		assertTrue(photo.getParseFile("photo").getData().length > 0);

		assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(photo.getObjectId(), viewer.getStringExtra("photoId"));
		assertTrue(viewer.getBooleanExtra("isNew", false));
		// Result code 1 goes back to the caller as the screen finishes.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyAlertsCameraPhotoAloneAndCommentAloneFollowTheToggles() throws Exception {
		login("Ana", "Gomez");
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		Activity activity = newOrder(shop, false);
		// Neither a comment nor a photo: an alert is shown and, as checked after idle, no order is
		// stored.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("Debe escribir un comentario o elegir una foto antes de publicar su pedido",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		idle();
		assertTrue(orders().isEmpty());

		// Camera photo, no comment, Facebook off: Twitter then the photo.
		activity.findViewById(R.id.btnPhoto).performClick();
		pickPhoto(activity, 0, MediaStore.ACTION_IMAGE_CAPTURE);
		// This click turns Facebook off, so no share dialog blocks the save.
		activity.findViewById(R.id.btnFacebook).performClick();
		activity.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals(PhotoActivity.class.getName(), next(activity).getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
		// Only one order exists at this point, because the empty attempt stored nothing.
		assertEquals(1, orders().get(0).getRelation("photos").getQuery().count());

		// Comment alone, both shares off: saved without photo, the screen just closes.
		activity = newOrder(shop, false);
		activity.findViewById(R.id.btnFacebook).performClick();
		activity.findViewById(R.id.btnTwitter).performClick();
		// The Twitter button is a toggle whose selected state shows whether the share is on.
		assertFalse(activity.findViewById(R.id.btnTwitter).isSelected());
		((TextView) activity.findViewById(R.id.txtComment)).setText("Rapido");
		activity.findViewById(R.id.btnSave).performClick();
		idle();
		// A null next intent means the screen started nothing, not even the viewer, since there is
		// no photo.
		assertNull(next(activity));
		assertTrue(activity.isFinishing());
		// The order is found by its description because the earlier camera order is still stored.
		ParseObject order = new ParseQuery<ParseObject>("Activity").whereEqualTo("description", "Rapido").getFirst();
		assertEquals(0, order.getRelation("photos").getQuery().count());
	}

	@Test
	public void commentOnShopIsSavedAndRatingAveraged() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		// The existing rating of 2 plus the new rating of 4 should average to 3 on the shop.
		save("CommentShop", "shop", shop, "author", user("Luis", "Perez"), "comment", "Bien", "rating", 2);
		Activity activity = Robolectric.buildActivity(ShopNewCommentActivity.class,
				new Intent().putExtra("shopId", shop.getObjectId())).setup().get();
		activity.findViewById(R.id.btnSave).performClick();
		// An empty comment is rejected with an alert before anything is saved.
		assertEquals("Debe escribir un comentario", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((TextView) activity.findViewById(R.id.txtComment)).setText("Excelente");
		((RatingBar) activity.findViewById(R.id.ratingbar)).setRating(4);
		activity.findViewById(R.id.btnSave).performClick();
		idle();
		// Filtered by author because Luis's earlier comment is also a CommentShop row.
		ParseObject comment = new ParseQuery<ParseObject>("CommentShop").whereEqualTo("author", me).getFirst();
		assertEquals("Excelente", comment.getString("comment"));
		assertEquals(4, comment.getDouble("rating"), 0);
		assertEquals(shop.getObjectId(), comment.getParseObject("shop").getObjectId());
		// The shop's rating is recomputed from its comments: (2 + 4) / 2 = 3.
		assertEquals(3, new ParseQuery<ParseObject>("Shop").get(shop.getObjectId()).getDouble("rating"), 0);
		assertTrue(activity.isFinishing());
	}
}
