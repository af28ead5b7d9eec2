/*
 * Opens OrderActivity for a saved Activity row and checks its header, sharing, comment list, photo
 * pager and deletes. order() saves a shop linked through its subCategory relation to a new
 * subcategory and category. It then saves an Activity row for that shop with the given number of
 * public photos in its photos relation. part() finds views inside a fragment by fragment id, and
 * confirm() checks the latest alert's message, presses its positive button and idles. The screen
 * is opened with the extras its callers use: only activityId, activityId plus a title, or an id
 * with no row.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: an order with its photos and comments. */
public class OrderTest extends AppTest {

	/** An order of the author at a shop of the category/subcategory, with photos by the author. */
	private static ParseObject order(User author, String category, String subCategory, int photos) throws Exception {
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		// Each call creates a new category for the subcategory, and the header subtitle shows the
		// category name followed by the subcategory name.
		shop.getRelation("subCategory").add(save("SubCategory", "name", subCategory, "category", save("Category", "name", category)));
		shop.save();
		ParseObject order = save("Activity", "author", author, "shop", shop, "description", "Muy rica");
		for (int i = 0; i < photos; i++) {
			// Each photo is a separate public Photo row by the author at the same shop, holding a
			// one-byte file.
			order.getRelation("photos").add(save("Photo", "author", author, "shop", shop, "isPublic", true,
					"photo", new ParseFile("photo.jpg", new byte[] { 1 })));
		}
		// Relation additions are stored only when the order is saved again.
		order.save();
		return order;
	}

	private static View part(FragmentActivity activity, int fragment, int id) {
		// The lookup stays inside the fragment's own view tree, so ids used in several places,
		// such as txtComment or btnDelete, resolve to that fragment's view.
		return activity.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(id);
	}

	private static void confirm(String message) {
		// This reads the most recently shown dialog, so it must be called right after the click
		// that opens it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void orderShowsDetailsSharesAndTakesComments() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject order = order(me, "Pizza", "Napolitana", 0);
		save("CommentActivity", "activity", order, "author", user("Luis", "Perez"), "comment", "Primero");
		save("CommentActivity", "activity", order, "author", me, "comment", "Segundo");
		// As a notification opens it: no title until the author is known.
		FragmentActivity activity = start(OrderActivity.class, new Intent().putExtra("activityId", order.getObjectId()));
		View screen = activity.getWindow().getDecorView();

		// With no title extra, the action bar title comes from the loaded author as the first name
		// plus the last initial.
		assertEquals("Ana G", text(screen, R.id.actionbar_title_txt));
		assertEquals("Pizzeria Roma", text(screen, R.id.txtTitle));
		assertEquals("Pizza Napolitana", text(screen, R.id.txtSubtitle));
		assertEquals("hace un momento", text(screen, R.id.txtDate));
		// The description is shown wrapped in double quotes.
		assertEquals("\"Muy rica\"", text(screen, R.id.txtComment));
		// Sharing starts a chooser that wraps a send intent whose text begins with the shop name
		// and the description.
		activity.findViewById(R.id.actionbar_btn_right1).performClick();
		Intent chooser = next(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pedido hecho en Pizzeria Roma: Muy rica"));

		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Comments are listed oldest first, with the comment as title and the author's full name
		// in the date field.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Primero", text(first, R.id.txtTitle));
		assertEquals("Luis Perez", text(first, R.id.txtDate));

		View publish = part(activity, R.id.orderComments, R.id.btnPublish);
		// Publishing with an empty field shows an alert instead of saving.
		publish.performClick();
		assertEquals("Debe escribir un comentario", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		TextView field = (TextView) part(activity, R.id.orderComments, R.id.txtComment);
		// The field is given focus, as it would be while a user types in it, before the text is
		// set.
		shadowOf(activity).setCurrentFocus(field);
		field.setText("Tercero");
		publish.performClick();
		idle();
		// After publishing, the field is cleared, the comment is appended last, and exactly one
		// matching CommentActivity row exists.
		assertEquals("", field.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tercero", text(list.getAdapter().getView(2, null, list), R.id.txtTitle));
		assertEquals(1, new ParseQuery<ParseObject>("CommentActivity").whereEqualTo("comment", "Tercero")
				.whereEqualTo("activity", order).whereEqualTo("author", me).count());

		// An order without its shop closes the screen.
		activity = start(OrderActivity.class, new Intent().putExtra("activityId", save("Activity", "author", me).getObjectId()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void authorDeletesAndAddsPhotosThenDeletesTheOrder() throws Exception {
		User me = login("Ana", "Gomez");
		ParseObject order = order(me, "Sushi", "Sushi", 2);
		// As the shop's orders list opens it.
		FragmentActivity activity = start(OrderActivity.class, new Intent().putExtra("activityId", order.getObjectId()).putExtra("title", "Ana G."));
		// Category and subcategory are both named Sushi here, and the subtitle shows the name
		// once.
		assertEquals("Sushi", text(activity.getWindow().getDecorView(), R.id.txtSubtitle));
		ViewPager pager = (ViewPager) part(activity, R.id.orderPhotos, R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());

		// The pager's first child is the first photo page; deleting it after confirming removes
		// both the page and its Photo row, leaving one of two.
		pager.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		confirm("¿Desea borrar esta foto?");
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, new ParseQuery<ParseObject>("Photo").count());

		// Item 1 of the source dialog starts a GET_CONTENT pick. Returning RESULT_OK with a JPEG
		// URI adds the photo to the pager and to the order's photos relation.
		pager.getChildAt(0).findViewById(R.id.btnPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = next(activity);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(PublishTest.jpeg()));
		idle();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, order.getRelation("photos").getQuery().count());

		// The btnDelete placed directly in the orderPhotos fragment deletes the whole order after
		// its own confirmation and finishes the screen.
		part(activity, R.id.orderPhotos, R.id.btnDelete).performClick();
		confirm("¿Desea borrar el pedido?");
		assertEquals(0, new ParseQuery<ParseObject>("Activity").count());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void authorAddsAFirstPhotoAfterACancelAndKeepsItOnRecreate() throws Exception {
		ParseObject order = order(login("Ana", "Gomez"), "Sushi", "Sushi", 0);
		// The controller is kept so the same activity can be recreated later in the test.
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class,
				new Intent().putExtra("activityId", order.getObjectId())).setup();
		idle();
		FragmentActivity activity = controller.get();
		View add = part(activity, R.id.orderPhotos, R.id.btnPhoto);
		assertEquals(View.VISIBLE, add.getVisibility());
		// The first pick is cancelled and adds nothing; only the second one, with RESULT_OK,
		// uploads, so exactly one photo ends up in the relation.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			add.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			shadowOf(activity).receiveResult(next(activity), result, new Intent().setData(PublishTest.jpeg()));
			idle();
		}
		assertEquals(1, order.getRelation("photos").getQuery().count());
		// Once the order has a photo, the add button is hidden and the pager is shown.
		assertEquals(View.GONE, add.getVisibility());
		ViewPager pager = (ViewPager) part(activity, R.id.orderPhotos, R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(1, pager.getAdapter().getCount());

		// After recreate, the pager is looked up in the new activity; its single page shows its
		// content, so the photo stays after the activity is rebuilt.
		controller.recreate();
		idle();
		pager = (ViewPager) part(controller.get(), R.id.orderPhotos, R.id.pager);
		assertEquals(1, pager.getChildCount());
		assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.content).getVisibility());
	}

	@Test
	public void photoButtonOfAnOrderThatFailsToLoadDoesNothing() throws Exception {
		login("Ana", "Gomez");
		// No row has this id, so the order fails to load; the add button stays visible, but
		// clicking it opens no dialog.
		FragmentActivity activity = start(OrderActivity.class, new Intent().putExtra("activityId", "missing"));
		View add = part(activity, R.id.orderPhotos, R.id.btnPhoto);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
