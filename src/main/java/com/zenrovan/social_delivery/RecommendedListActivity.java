/*
 * Shows product categories as swipeable pages. onCreate wires one RecommendedPageAdapter to the
 * ViewPager, and both the circle indicator and the tab title strip follow that pager. getData then
 * asks Parse for categories with at least one item, ordered by their "order" column, reading the
 * cache first. The callback gives the list to the adapter. mQuery is non-null only while a fetch
 * is pending, and onPause and onResume use it with mQueryCanceled to stop a pending fetch and
 * start it again.
 */
package com.zenrovan.social_delivery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrovan.social_delivery.base.TabBarBaseFragmentActivity;
import com.zenrovan.social_delivery.helper.RecommendedPageAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class RecommendedListActivity extends TabBarBaseFragmentActivity {
	private RecommendedPageAdapter mAdapter;
	private ParseQuery<ParseObject> mQuery;
	/**
	 * Set only when onPause cancelled a pending fetch; onResume clears it and fetches again.
	 */
	private boolean mQueryCanceled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabbar_pager);

		init(this, R.id.tabbar_btn_recommended);

		mAdapter = new RecommendedPageAdapter(getSupportFragmentManager());

		ViewPager list = (ViewPager) findViewById(R.id.list);
		list.setAdapter(mAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(list);

		TabPageIndicator title = (TabPageIndicator) findViewById(R.id.titles);
		title.setViewPager(list);

		getData();
	}

	@Override
	public void onPause(){
		super.onPause();
		
		// The query is kept in a field while it is pending, so the fetch can be cancelled when the
		// screen leaves the foreground; onResume starts it again.
		if ( mQuery != null ) {
			mQuery.cancel();
			mQueryCanceled = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( mQueryCanceled ) {
			mQueryCanceled = false;
			getData();
		}
	}

	private void getData() {
		mQuery = new ParseQuery<ParseObject>("Category");
		mQuery.whereGreaterThan("items", 0);
		mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		mQuery.orderByAscending("order");

		mQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> result, ParseException e) {
				// Clearing the field first marks the fetch as finished, so a later onPause has
				// nothing to cancel.
				mQuery = null;
				findViewById(R.id.progressbar).setVisibility(View.GONE);
				if (e != null) {
					findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
				}
				else {
					// The adapter reads its pages from mData, so after the swap both the pager and
					// the tab strip, whose titles come from the same adapter, must be notified.
					mAdapter.mData = result;
					mAdapter.notifyDataSetChanged();
					((TabPageIndicator) findViewById(R.id.titles)).notifyDataSetChanged();
				}
			}
		});
	}
}
