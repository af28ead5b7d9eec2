/*
 * Tests the comment list screen in the two modes its extras select. Given a collection and its id,
 * it lists a shop's comments under a friends header and an everyone header; given a userId and a
 * title, it lists that user's comments with the shop name on each row. Clicks on rows and on the
 * action bar are checked by reading the started Intents.
 */
package com.zenrovan.social_delivery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.zenrovan.social_delivery.model.User;

import org.junit.Test;

/** Job 11: a shop's comments (friends apart) and a user's comments on shops. */
public class CommentsTest extends AppTest {

	/**
	 * Builds a fresh row with no view to reuse, so the adapter binds that position from scratch.
	 */
	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void shopCommentsSplitFriendsFromOthers() throws Exception {
		User me = login("Ana", "Gomez");
		User friend = user("Luis", "Perez");
		User other = user("Eva", "Ruiz");
		// A single Friend row from me to Luis with status friend is all that puts Luis's comment
		// in the friends group.
		save("Friend", "user", me, "friend", friend, "status", "friend");
		ParseObject shop = save("Shop", "name", "Pizzeria Roma");
		save("CommentShop", "shop", shop, "author", other, "comment", "Lento", "rating", 2);
		save("CommentShop", "shop", shop, "author", friend, "comment", "Muy bueno", "rating", 5);
		// A comment on a different shop must not be listed.
		save("CommentShop", "shop", save("Shop", "name", "Otro"), "author", friend, "comment", "Otro local", "rating", 1);
		// As ShopBtnCommentsFragment opens it.
		Activity activity = start(CommentListActivity.class, new Intent().putExtra("collection", "Shop").putExtra("collectionId", shop.getObjectId()));

		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("De mis amigos", text(row(activity, 0), R.id.txtTitle));
		View byFriend = row(activity, 1);
		assertEquals("Luis Perez", text(byFriend, R.id.txtTitle));
		assertEquals("Muy bueno", text(byFriend, R.id.txtSubtitle));
		assertEquals(5, ((RatingBar) byFriend.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals("De todos", text(row(activity, 2), R.id.txtTitle));
		assertEquals("Eva Ruiz", text(row(activity, 3), R.id.txtTitle));

		// Tapping a comment opens its author's profile with the author's id.
		byFriend.performClick();
		Intent profile = next(activity);
		assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.getObjectId(), profile.getStringExtra("userId"));

		// The right action button opens the new-comment screen for this shop.
		activity.findViewById(R.id.actionbar_btn_right1).performClick();
		Intent newComment = next(activity);
		assertEquals(ShopNewCommentActivity.class.getName(), newComment.getComponent().getClassName());
		assertEquals(shop.getObjectId(), newComment.getStringExtra("shopId"));
	}

	@Test
	public void userCommentsListTheirShopsNewestFirst() throws Exception {
		login("Ana", "Gomez");
		User author = user("Luis", "Perez");
		save("CommentShop", "shop", save("Shop", "name", "Pizzeria Roma"), "author", author, "comment", "Rica", "rating", 4);
		ParseObject sushi = save("Shop", "name", "Sushi Go");
		save("CommentShop", "shop", sushi, "author", author, "comment", "Fresco", "rating", 5);
		// Eva's comment on the same shop is not Luis's, so the list holds only his 2 comments.
		save("CommentShop", "shop", sushi, "author", user("Eva", "Ruiz"), "comment", "Caro", "rating", 2);
		// As ProfileActivity opens it.
		Activity activity = start(CommentListActivity.class, new Intent().putExtra("userId", author.getObjectId()).putExtra("title", "Luis P."));

		assertEquals("Luis P.", ((TextView) activity.findViewById(R.id.actionbar_title_txt)).getText().toString());
		assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
		View newest = row(activity, 0);
		// The Sushi Go comment was saved last and comes first, showing the shop name as title and
		// the comment as subtitle.
		assertEquals("Sushi Go", text(newest, R.id.txtTitle));
		assertEquals("Fresco", text(newest, R.id.txtSubtitle));
		assertEquals("Pizzeria Roma", text(row(activity, 1), R.id.txtTitle));

		newest.performClick();
		// Tapping a comment opens the shop it is about.
		Intent shop = next(activity);
		assertEquals(ShopActivity_.class.getName(), shop.getComponent().getClassName());
		assertEquals(sushi.getObjectId(), shop.getStringExtra("shopId"));
	}
}
