/*
 * Shows in a grid up to ten Activity records at the current shop written by the signed-in user or
 * any of their friends. getData runs two chained background queries that share the mQuery field.
 * The first collects the user's Friend rows with status friend. The second looks up Activity rows
 * whose author is the user or one of those friends. Every resume shows the progress bar and asks
 * the adapter to reload, and each outcome ends by choosing between the grid and the empty-activity
 * text. Tapping a thumbnail opens the order screen for that activity.
 */
package com.zenrovan.social_delivery.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrovan.social_delivery.OrderActivity;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.helper.WSDParseObjectListItem;
import com.zenrovan.social_delivery.model.User;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.List;

public class ShopOrdersFragment extends Fragment implements WSDListImplementation {

	/**
	 * Holds whichever of the two stages is in flight and is reset to null when that stage
	 * finishes, so getData cancels only a query that is still running.
	 */
	private ParseQuery<ParseObject> mQuery;
	private WSDBaseAdapter mAdapter;
	private Bundle mBundle;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The shop comes from the shopId extra of the hosting activity's intent.
		mBundle = getActivity().getIntent().getExtras();
		mView = inflater.inflate(R.layout.fragment_shop_orders, container, false);
		
		// setup the list
		mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), true);
		final GridView list = (GridView) findViewById(R.id.list);
		list.setAdapter(mAdapter);
		((TextView) findViewById(R.id.titlebarTitleTxt)).setText(getString(R.string.recent_delivery_friends));
		return mView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		findViewById(R.id.list).setVisibility(View.GONE);
		findViewById(R.id.txtRecentActivityEmpty).setVisibility(View.GONE);
		// The grid is refilled on every resume, not only after a failed or empty load.
		mAdapter.reload();
	}
	
	/**
	 * Encuentra la vista
	 */
	private View findViewById(int id)
	{
		return mView.findViewById(id);
	}

	@Override
	public int getItemLayout() {
		return R.layout.grid_item_activities_thumbnail;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onClick(WSDListItem item, View v) {
		ParseObject author = (ParseObject) item.get("author");
		Bundle bundle = new Bundle();
		// The row's id is passed to the order screen under activityId.
		bundle.putString("activityId", item.mId);
		// Title is "First L." from the author's names, e.g. "Ana" and "Pérez" give "Ana P."; an
		// empty or missing name is left out.
		String firstName = author.getString("firstName");
		bundle.putString("title", ((firstName == null ? "" : firstName) + User.lastInitial(author)).trim());
		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// Only a stage still running can be cancelled here, because each callback clears mQuery
		// when it finishes.
		if (mQuery != null)
			mQuery.cancel();
		
		mQuery = new ParseQuery<ParseObject>("Friend");
		mQuery.whereEqualTo("user", ParseUser.getCurrentUser());
		mQuery.whereEqualTo("status", "friend");
		// include fetches each Friend row's friend user along with the row, so the next step can
		// read the friend objects directly.
		mQuery.include("friend");
		mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		// 5 * 60 * 1000 ms, five minutes, is the cache age for both stages.
		mQuery.setMaxCacheAge(5 * 60 * 1000);
		mQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// mQuery is cleared first so it never points at a finished query; the second stage
				// then takes its place.
				mQuery = null;
				
				if (e == null)
				{
					List<ParseObject> friends = new ArrayList<ParseObject>();
					// The signed-in user is listed first, so their own activity shows next to
					// their friends'. For example, two friends make a list of three authors.
					friends.add(ParseUser.getCurrentUser());
					
					for (ParseObject object : objects) {
						friends.add(object.getParseObject("friend"));
					}

					mQuery = new ParseQuery<ParseObject>("Activity");
					mQuery.whereEqualTo("shop", ParseObject.createWithoutData("Shop", mBundle.getString("shopId")));
					// Matches Activity rows whose author is any user in the list; include(author)
					// returns the author data with each row.
					mQuery.whereContainedIn("author", friends);
					mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
					mQuery.setMaxCacheAge(5 * 60 * 1000);
					mQuery.include("author");
					// At most ten records reach the grid.
					mQuery.setLimit(10);
					mQuery.findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(List<ParseObject> objects, ParseException e) {
							mQuery = null;
							
							// A failed query and an empty result both hide the grid and show the
							// empty text, the same as a failure in the first stage.
							if (e != null)
							{
								findViewById(R.id.list).setVisibility(View.GONE);
								findViewById(R.id.progressbar).setVisibility(View.GONE);
								findViewById(R.id.txtRecentActivityEmpty).setVisibility(View.VISIBLE);
							}
							else if (objects.size() == 0)
							{
								findViewById(R.id.list).setVisibility(View.GONE);
								findViewById(R.id.progressbar).setVisibility(View.GONE);
								findViewById(R.id.txtRecentActivityEmpty).setVisibility(View.VISIBLE);
							}
							else
							{
								// The grid items are built from the activities and their authors
								// and handed to the adapter before the grid is shown.
								List<WSDListItem> items = WSDParseObjectListItem.convertAuthor(getContext(), objects, true);
								adapter.setItems(items);
								findViewById(R.id.list).setVisibility(View.VISIBLE);
								findViewById(R.id.progressbar).setVisibility(View.GONE);
								findViewById(R.id.txtRecentActivityEmpty).setVisibility(View.GONE);
							}
						}

					});
				}
				else
				{
					findViewById(R.id.list).setVisibility(View.GONE);
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					findViewById(R.id.txtRecentActivityEmpty).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		// Only the author field is shown, as a thumbnail, with the white generic launcher drawable
		// passed alongside.
		fields.add(new WSDListField("author", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher_generic_white)));
		return fields;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, WSDListItem item) {
		return null;
	}
}
