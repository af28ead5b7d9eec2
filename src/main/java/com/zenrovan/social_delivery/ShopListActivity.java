/*
 * Lists Parse "Shop" rows for one subcategory, sorted by name, either all of them or only those
 * within 5 km of the device. onCreate builds the adapter with this activity as its
 * WSDListImplementation and starts a Reachability check, whose callbacks either reload the list or
 * show the unreachable view. getData builds the query and fills the adapter with WSDParseListItem
 * rows, drawn through getItemLayout and getFields. In near-me mode without a location it starts a
 * GPSTracker and returns, and the first fix reruns getData. mQuery holds the running query, so a
 * new getData cancels the previous one.
 */
package com.zenrovan.social_delivery;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.TabBarBaseActivity;
import com.zenrovan.social_delivery.helper.WSDParseListItem;
import com.crashlytics.android.Crashlytics;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zalnomex.android.gps.GPSTracker;
import com.zalnomex.android.gps.GPSTrackerImplementation;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.net.Reachability;
import com.zalnomex.android.net.ReachabilityResponse;

import java.util.ArrayList;
import java.util.List;

@EActivity
public class ShopListActivity extends TabBarBaseActivity  implements WSDListImplementation, ReachabilityResponse {
	/**
	 * ALL runs the query with no geo filter; NEAR_ME adds a 5 km radius around mLocation.
	 */
	private enum QUERY {ALL,NEAR_ME}
	
	@ViewById(R.id.titlebarTitleTxt)
	TextView mTitlebarTitleTxt;
	@ViewById(R.id.list)
	View mList;
	@ViewById(R.id.unreachable)
	View mUnreachable;
	@ViewById(R.id.progressbar)
	View mProgressbar;
	
	@ViewById(R.id.btnAll)
	View mBtnAll;
	@ViewById(R.id.btnNearMe)
	View mBtnNearMe;
	/**
	 * Current mode, read by getData; set from the "nearMe" extra and changed by the two buttons.
	 */
	private QUERY mQueryType;
	
	/**
	 * Running query, or null when none is running; cleared in its own callback.
	 */
	private ParseQuery<ParseObject> mQuery = null;
	private WSDBaseAdapter mAdapter; 
	/**
	 * First location fix. Once set it is reused by later near-me queries, so no new tracker is
	 * started.
	 */
	private Location mLocation;
	/**
	 * Last tracker created, kept so onDestroy can stop it.
	 */
	private GPSTracker mGps;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_list);
        this.init(this,R.id.tabbar_btn_delivery);
    	
    	mTitlebarTitleTxt.setVisibility(View.VISIBLE);
    	mTitlebarTitleTxt.setText(mBundle.getString("title"));
    	// A missing "nearMe" flag reads as false, which selects ALL.
    	mQueryType = (mBundle.getBoolean("nearMe")) ? QUERY.NEAR_ME : QUERY.ALL;
    	
    	mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), false);
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(mAdapter);

        // Button selection mirrors the starting mode; the click handlers keep it in step
        // afterwards.
        mBtnAll.setSelected(mQueryType == QUERY.ALL);
        mBtnNearMe.setSelected(mQueryType == QUERY.NEAR_ME);
        
        // Results arrive through isReachable or isUnreachable on this activity.
        new Reachability(this);
	}

	/* ---------------------------------------------------------------------
	 * Reachability
	 * ---------------------------------------------------------------------
	 */
	@Override
	public void isReachable() {
    	mProgressbar.setVisibility(View.VISIBLE);
    	mList.setVisibility(View.VISIBLE);
    	mUnreachable.setVisibility(View.GONE);
		
    	// Loads the list contents only once the network is confirmed.
    	mAdapter.reload();
	}

	@Override
	public void isUnreachable() {
    	mProgressbar.setVisibility(View.GONE);
    	mList.setVisibility(View.GONE);
    	mUnreachable.setVisibility(View.VISIBLE);
	}
	
	/* ---------------------------------------------------------------------
	 * WSDListImplementation 
	 * ---------------------------------------------------------------------
	 */
	public int getItemLayout() {
		return R.layout.list_item_shop;
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item,View view) {
		Bundle bundle = new Bundle();
		bundle.putString("shopId", item.mId);
		Intent intent = new Intent(this,ShopActivity_.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,WSDListItem item) {
		// No custom row view is built here; rows come from getItemLayout and getFields.
		return null;
	}
	
	@Override
	public void getData(final WSDBaseAdapter adapter) {
		findViewById(R.id.list).setVisibility(View.GONE);
		// Cancels an earlier query that is still running, so only the latest request is live.
		if (mQuery != null) mQuery.cancel();
		
		mQuery = new ParseQuery<ParseObject>("Shop");	
		// Cached results younger than 10 * 60 * 1000 = 600000 ms (ten minutes) are used; otherwise
		// the network is queried.
		mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		mQuery.setMaxCacheAge(10 * 60 * 1000);
		mQuery.orderByAscending("name");
		if(mBundle != null){
			// Builds a SubCategory pointer from the id alone, with no fetch, so it can be used in
			// the equality filter.
			ParseObject subcategory = ParseObject.create("SubCategory");
			subcategory.setObjectId(mBundle.getString("subCategoryId"));
			mQuery.whereEqualTo("subCategory", subcategory);
		}
		if (mQueryType == QUERY.NEAR_ME) {
			if (mLocation == null) {
				// Wait for a location fix, then run the query again
				GPSTracker gps = new GPSTracker(getContext(), new GPSTrackerImplementation() {
					@Override
					public void onLocationChange(GPSTracker gpsTracker,Location location) {
						mLocation = location;
						gpsTracker.stopUsingGPS();
						Log.i("location", location.getLatitude() + ", " + location.getLongitude());
						// On this rerun mLocation is set, so getData goes on to the geo filter and
						// runs the query.
						getData(adapter);
					}
				});
				mGps = gps;
				// With no location source the user is sent to settings; the list stays hidden
				// until a fix arrives.
				if (gps.canGetLocation() == false)
					gps.showSettingsAlert();
				
				return;
			}

			ParseGeoPoint geoPoint = new ParseGeoPoint(mLocation.getLatitude(),mLocation.getLongitude());
			mQuery.whereWithinKilometers("location", geoPoint, 5);
		}
		mQuery.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseArray, ParseException error) {
				// Cleared first so a later getData does not cancel a query that has already
				// finished.
				mQuery = null;
				if (error == null) {
					findViewById(R.id.list).setVisibility(View.VISIBLE);
					List<WSDListItem> items = new ArrayList<WSDListItem>();
					// Rows keep the query's name order.
					for (ParseObject row: parseArray) {
						items.add(new WSDParseListItem(getContext(), row));
					}
					adapter.setItems(items);
				} else {
					Crashlytics.logException(error);
					// Errors are logged and the unreachable view is shown; tapping it runs the
					// check again.
					isUnreachable();
				}
			}
		});
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> list = new ArrayList<WSDListField>();
		// Each key is mapped to a view id in list_item_shop; the icon falls back to a generic
		// drawable.
		list.add(new WSDListField("icon", R.id.imgThumbnail,this.getResources().getDrawable(R.drawable.ic_launcher_generic)));
		list.add(new WSDListField("name", R.id.txtTitle,WSDListField.TYPE.TEXT));
		list.add(new WSDListField("address", R.id.txtSubtitle,WSDListField.TYPE.TEXT));
		list.add(new WSDListField("rating", R.id.ratingbar,WSDListField.TYPE.RATING));
		return list;
	}

	@Click
	void unreachable() {
		new Reachability(this);
	}
	
	@Click
	void btnNearMe() {
		mBtnAll.setSelected(false);
		mBtnNearMe.setSelected(true);
		// Reloads only when the mode changes; tapping the active button just refreshes the
		// selection.
		if (QUERY.NEAR_ME != mQueryType) {
			mQueryType = QUERY.NEAR_ME;
			mAdapter.reload();
		}
	}

	@Click
	void btnAll() {
		mBtnAll.setSelected(true);
		mBtnNearMe.setSelected(false);
		if (QUERY.ALL != mQueryType) {
			mQueryType = QUERY.ALL;
			mAdapter.reload();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A tracker still waiting for its first fix stops with the screen.
		if (mGps != null) {
			mGps.stopUsingGPS();
		}
	}

}
