/*
 * Shows the subcategories of one category as a list that can be switched between all of them and
 * only those near the user, and opens the shop list for a tapped row. A network check gates
 * loading: when the network is reachable the adapter is reloaded, and when it is not an error view
 * is shown that retries on tap. getData picks the query from mQueryType. The near-me path first
 * waits for a single GPS fix, keeps it in mLocation and reuses it for later near-me loads. Each
 * server row becomes a WSDListItem keyed by objectId, with data keys that match getFields.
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
import com.zenrovan.social_delivery.model.SubCategory;
import com.crashlytics.android.Crashlytics;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.zalnomex.android.gps.GPSTracker;
import com.zalnomex.android.gps.GPSTrackerImplementation;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.net.Reachability;
import com.zalnomex.android.net.ReachabilityResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryListActivity extends TabBarBaseActivity implements WSDListImplementation, ReachabilityResponse, View.OnClickListener {

	
	/* Attributes    						  	  */
	private enum QUERY { ALL, NEAR_ME };
	private WSDBaseAdapter 	mAdapter;
	/**
	 * The first GPS fix. Once set it is never cleared, so every later near-me query uses that same
	 * position.
	 */
	private Location		mLocation;
	/**
	 * Kept only so onDestroy can stop a tracker that is still waiting for a fix.
	 */
	private GPSTracker		mGpsTracker;
	/**
	 * Starts as ALL to match the All button being preselected in onCreate. Only the two buttons
	 * change it; it is read both when loading and when a tapped row passes nearMe on.
	 */
	private QUERY			mQueryType = QUERY.ALL;
	
	/* Activity Overrides     				  	  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view is set first, since every findViewById below depends on it.
		setContentView(R.layout.activity_subcategory_list);
		
		init(this, R.id.tabbar_btn_delivery);
		
		findViewById(R.id.titlebarTitleTxt).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.titlebarTitleTxt)).setText(mBundle.getString("title"));
		
		/* set adapter */
		mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), false);
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		
		findViewById(R.id.btnAll).setSelected(true);
		findViewById(R.id.btnNearMe).setSelected(false);
		findViewById(R.id.btnAll).setOnClickListener(this);		
		findViewById(R.id.btnNearMe).setOnClickListener(this);
		
		/* Reachability 			      */
		new Reachability(this);
	}
	
	@Override
	public void isReachable() {		
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.unreachable).setVisibility(View.GONE);
        // Loading starts here, once the network is known to be up.
        mAdapter.reload();
    }
    
    @Override
    public void isUnreachable() {
    	findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.unreachable).setVisibility(View.VISIBLE);   
        // Tapping the error view re-runs the reachability check through onClick.
        findViewById(R.id.unreachable).setOnClickListener(this);
    }

	
	/* WSDListImplementation Overrides    		  */
	@Override
	public int getItemLayout() {
		return R.layout.list_item_clean_title_subtitle_with_thumbnail;
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		// These field keys must match the keys getData puts into each item's data map; the icon
		// field has a generic launcher drawable as its fallback.
		fields.add(new WSDListField("icon", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher_generic)));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("description", R.id.txtSubtitle, WSDListField.TYPE.TEXT));		
		return fields;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent, WSDListItem listItem) {		
		return null;
	}
	
	@Override
	public void onClick(WSDListItem listItem, View view) {
		
		Bundle bundle = new Bundle();
		bundle.putString("subCategoryId",  listItem.mId);
		// Joins the parent title and the row name and trims the gap: title "Food" and name "Pizza"
		// give "Food Pizza", and an empty title gives "Pizza".
		bundle.putString("title", (mBundle.getString("title") + " " + listItem.get("name")).trim());
		// Tells the shop list which mode was active so it can filter the same way.
		bundle.putBoolean("nearMe", mQueryType == QUERY.NEAR_ME);
		
		Intent intent = new Intent(this, ShopListActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        startActivity(intent);		
	}
	
	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// Hidden while the query runs and shown again first thing in the callback, whatever the
		// outcome.
		findViewById(R.id.list).setVisibility(View.GONE);
	
		FunctionCallback<JSONArray> callback = new FunctionCallback<JSONArray>() {
			@Override
			public void done(JSONArray response, ParseException exception) {
				try {
					findViewById(R.id.list).setVisibility(View.VISIBLE);
									
					List<WSDListItem> listItems = new ArrayList<WSDListItem>();
					// A null response still reaches setItems with an empty list.
					if(response != null) {
						
						JSONObject responseObj;
						for(int i = 0; i < response.length(); i++) {
							try {
								responseObj = response.getJSONObject(i);
								
								WSDListItem listItem;
								
								Map<String, Object> data = new HashMap<String, Object>();
								// A null icon is stored as an empty string instead of a URL.
								data.put("icon", responseObj.isNull("icon") ? "" : responseObj.getJSONObject("icon").getString("url"));
								data.put("name", 			responseObj.getString("name"));
								data.put("description", 	"");
								data.put("items", 	responseObj.getInt("items"));
								listItem = new WSDListItem(getContext(), responseObj.getString("objectId"), data);
								// Builds the subtitle from the count: 1 gives "1 local", 3 gives
								// "3 locales" and 0 gives "0 locales".
								listItem.put("description", (Integer)listItem.get("items") == 1  ? "1 local" : listItem.get("items") + " locales");
								listItems.add(listItem);
								
							} catch (JSONException e) {
								// A malformed row is logged and skipped; the remaining rows still
								// load.
								Crashlytics.logException(e);
							}  
						}					
					}
		
					adapter.setItems(listItems);
				} catch (Exception e) {
					// Any other failure is logged, and setItems is skipped for this response.
					Crashlytics.logException(e);
				}
			}
		};
		if(mQueryType == QUERY.ALL) {
			SubCategory.getByCategory(mBundle.getString("categoryId"), callback);			
		} else if(mQueryType == QUERY.NEAR_ME) {			
			getDataNearMe(callback);
		}		
	}
	
	public void getDataNearMe(final FunctionCallback<JSONArray> callback) {
		// With no fix yet, tracking starts and the query waits; it runs from onLocationChange once
		// a position arrives.
		if(mLocation == null) {
			GPSTracker	gpsTracker = new GPSTracker(getContext(), 
													new GPSTrackerImplementation(){
														@Override
														public void onLocationChange(GPSTracker tracker, Location location) {
															mLocation = location;															
															// Stops updates after the first fix so later
															// location changes do not fire the query again;
															// a fix that comes after "All" is kept unused.
															tracker.stopUsingGPS();	
															Log.i("location", location.getLatitude() + ", " + location.getLongitude());															
															// Re-enters only if the user is still on Near me;
															// the second call finds mLocation set and sends the
															// query.
															if(mQueryType == QUERY.NEAR_ME) {
																getDataNearMe(callback);
															}
														}													
													}
											);
			mGpsTracker = gpsTracker;
			// Without a location source the settings dialog is shown, and no query is sent until a
			// fix comes.
			if(!gpsTracker.canGetLocation()) {
				gpsTracker.showSettingsAlert();
			}
		} else {
			SubCategory.getByCategoryNearMe(mBundle.getString("categoryId"), mLocation, callback);
		}
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A tracker still waiting for its first fix stops with the screen.
		if(mGpsTracker != null) {
			mGpsTracker.stopUsingGPS();
		}
	}

	/* ClickListener Overrides    				  */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.unreachable:
				new Reachability(this);
			break;
			case R.id.btnAll: {
				findViewById(R.id.btnAll).setSelected(true);
				findViewById(R.id.btnNearMe).setSelected(false);
				// Pressing the active button again only re-marks the selection; reload runs only
				// on a real change of mode.
				if(QUERY.ALL != mQueryType) {
					mQueryType = QUERY.ALL;
					mAdapter.reload();
				}
			break;
			}
			case R.id.btnNearMe: {
				findViewById(R.id.btnAll).setSelected(false);
				findViewById(R.id.btnNearMe).setSelected(true);
				if(QUERY.NEAR_ME != mQueryType) {					
					// The mode is set before reload so getData picks the new query.
					mQueryType = QUERY.NEAR_ME;
					mAdapter.reload();					
				}				
			break;
			}
		}
	}

}
