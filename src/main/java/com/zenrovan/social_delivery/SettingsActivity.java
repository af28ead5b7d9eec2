/*
 * Lets the user toggle three notification preferences kept in their UserPreference row on Parse.
 * onCreate hides the content and fetches the first row for the current user, reading the cache
 * first for up to seven days. Once the row arrives, or a default row stands in, the callback fills
 * the checkboxes and shows them. Each checkbox click only writes its boolean into mData. Nothing
 * reaches the server until the back press saves the row in the background.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.zenrovan.social_delivery.base.ActionBar;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@EActivity
public class SettingsActivity extends Activity {
	@ViewById
	View progressbar, content;

	@ViewById
	CheckBox checkboxOrderComments, checkboxFriendRequestAccepts, checkboxFriendRequestReceived;

	/**
	 * Null until the query returns. The checkboxes sit in the hidden content view until then, so
	 * the click handlers run only once it is set.
	 */
	ParseObject mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		new ActionBar(this, "Notificationes", true);
		content.setVisibility(View.GONE);

		// Trae lo datos.

		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("UserPreference");
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		// 604800000 ms is seven days.
		query.setMaxCacheAge(604800000L);

		query.getFirstInBackground(new GetCallback<ParseObject>() {

			@Override
			public void done(ParseObject object, ParseException e) {
				// A failed query closes the screen, so no defaults are saved over the user's row.
				if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
					// This goes through the override below, which saves nothing here because mData
					// is still null.
					onBackPressed();
					return;
				}
				// With no row yet, the same default row the start screen creates, saved on back.
				mData = object == null ? defaultPreference() : object;

				// Muestra los datos.
				content.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);

				checkboxFriendRequestAccepts.setChecked(mData.getBoolean("notify_friend_request_accepted"));
				checkboxFriendRequestReceived.setChecked(mData.getBoolean("notify_friend_request_received"));
				checkboxOrderComments.setChecked(mData.getBoolean("notify_my_activities_comments"));
			}
		});
	}

	/**
	 * A new preference row of the current user with every notification on.
	 */
	static ParseObject defaultPreference() {
		ParseObject preference = new ParseObject("UserPreference");
		preference.put("user", ParseUser.getCurrentUser());
		preference.put("notify_friend_request_received", true);
		preference.put("notify_friend_request_accepted", true);
		preference.put("notify_my_activities_comments", true);
		return preference;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Null when the screen closes before the query returned or after it failed, so in those
		// cases nothing is saved.
		if (mData != null)
			mData.saveInBackground();
	}

	@Click(R.id.checkboxFriendRequestAccepts)
	void checkedCheckboxFriendRequestAccepts(View view) {
		boolean isChecked = ((CheckBox) view).isChecked();
		mData.put("notify_friend_request_accepted", isChecked);
	}

	@Click(R.id.checkboxFriendRequestReceived)
	void checkedCheckboxFriendRequestReceived(View view) {
		boolean isChecked = ((CheckBox) view).isChecked();
		mData.put("notify_friend_request_received", isChecked);
	}

	@Click(R.id.checkboxOrderComments)
	void checkedCheckboxOrderComments(View view) {
		boolean isChecked = ((CheckBox) view).isChecked();
		mData.put("notify_my_activities_comments", isChecked);
	}
}
