/*
 * Lists orders placed by the user's friends, served by the Friend.activities cloud call as a JSON
 * array of objects with name, shop, date, thumbnail and id strings. The WSDBaseAdapter drives the
 * list through this activity's WSDListImplementation callbacks: getItemLayout and getFields
 * describe each row, getData fills it, and onClick handles taps. An empty array swaps the list for
 * buttons that open the two add-friend screens. Tapping a row opens OrderActivity for that order.
 */
package com.zenrovan.social_delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrovan.social_delivery.base.TabBarBaseActivity;
import com.zenrovan.social_delivery.model.Friend;
import com.crashlytics.android.Crashlytics;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class FriendsOrderListActivity extends TabBarBaseActivity implements WSDListImplementation{

	
	private WSDBaseAdapter 		mAdapter;
	private ParseQuery<Friend>	mQuery;
	
	
	@ViewById(R.id.list)
	ListView mList;
	
	@ViewById(R.id.progressbar)
	View mProgressBar;
	
	@ViewById(R.id.buttons)
	View mButtons;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabbar_friends_order_list);
		init(this, R.id.tabbar_btn_friends);
		mAdapter = new WSDBaseAdapter(this, mProgressBar, true);
		mList.setAdapter(mAdapter);
		// The add-friend buttons stay hidden until getData gets back an empty array.
		mButtons.setVisibility(View.GONE);
	}

	
	@Override
	public void onPause(){
		super.onPause();
		if(mQuery != null) mQuery.cancel();
	}
	
	
	
	
	
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_activities;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		Bundle b = new Bundle();
		// OrderActivity reads these two keys from its extras. Because a title is present, it
		// builds its action bar at once and does not wait for the order to load.
		b.putString("activityId", item.mId);
		b.putString("title", item.get("name").toString());
		
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		// The callback has three outcomes. An error shows the unreachable view, an empty array
		// shows the add-friend buttons, and anything else fills the list. The progress bar is
		// hidden only in the first two cases.
		Friend.activities(new FunctionCallback<JSONArray>(){
			@Override
			public void done(JSONArray objects, ParseException error) {
				try{
					if(error != null){
						Crashlytics.logException(error);
						findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
					else if(objects.length() == 0){
						mButtons.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
					else{
						mList.setVisibility(View.VISIBLE);
						try {
							List<WSDListItem> items = new ArrayList<WSDListItem>();
							// Every element must carry all five string keys. One missing key
							// throws JSONException, which abandons the whole list and shows the
							// unreachable view.
							for(int i = 0; i < objects.length(); i++){
								JSONObject object = objects.getJSONObject(i);
								Map<String,Object> map = new HashMap<String, Object>();
								map.put("name", object.getString("name"));
								map.put("shop", object.getString("shop"));
								map.put("date", object.getString("date"));
								map.put("thumbnail", object.getString("thumbnail"));
								items.add(new WSDListItem(getContext(), object.getString("id"), map));
							}
							adapter.setItems(items);
						} catch (JSONException e) {
							Crashlytics.logException(e);
							findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
						}
					}
				}catch(Exception e){
					// Catches anything else thrown in the callback. For example, a null array with
					// no error fails at the length check and lands here, logged with nothing
					// shown.
					Crashlytics.logException(e);
				}
			}
		});
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		// The keys match the map keys built in getData. The thumbnail field is also given the
		// launcher icon drawable.
		fields.add(new WSDListField("thumbnail", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher)));
		fields.add(new WSDListField("name", R.id.txtTitle, WSDListField.TYPE.TEXT));
		fields.add(new WSDListField("date", R.id.txtDate, WSDListField.TYPE.DATE));
		fields.add(new WSDListField("shop", R.id.txtSubtitle, WSDListField.TYPE.TEXT));
		return fields;
	}
	
	
	
	@Click
	void btnFacebook(){
		startActivity(new Intent(this, FriendAddFacebookActivity.class));
	}
	
	@Click
	void btnSocialDelivery(){
		startActivity(new Intent(this, FriendAddActivity.class));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			WSDListItem item) {
		return null;
	}
	
	
}
