/*
 * Shows the current user's notifications, newest first, in a pull-to-refresh list, with a settings
 * button in the action bar. The static updateBadge counts the same notifications and pushes the
 * count to the static listener. Each row is an AuthorListItem plus the message and a humanized
 * date. A tap routes on the row's target to an order, a shop or a profile. The adapter reloads on
 * resume and restart, and the pending query is cancelled on pause.
 */
package com.zenrovan.social_delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.helper.AuthorListItem;
import com.zenrovan.social_delivery.listener.NotificationListener;
import com.zenrovan.social_delivery.model.Notification;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.list.WSDBaseAdapter;
import com.zalnomex.android.list.WSDListField;
import com.zalnomex.android.list.WSDListImplementation;
import com.zalnomex.android.list.WSDListItem;
import com.zalnomex.android.utils.WSDDate;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends Activity implements WSDListImplementation, ActionBar.ActionBarAction, PullToRefreshListView.OnRefreshListener {

	private TextView					mNoResults;
	private PullToRefreshListView		mList;
	private WSDBaseAdapter 				mAdapter;
	private ParseQuery<Notification>	mQuery;
	private boolean						mPullToRefresh;
	
	/**
	 * Both fields are static, so every instance shares them and they can be read without one.
	 */
	public static NotificationListener	mListener = null;
	public static int 					badges = 0;

	
	
	
	public static void updateBadge(){
		ParseQuery<Notification> q = new ParseQuery<Notification>(Notification.class);
		q.whereEqualTo("to", ParseUser.getCurrentUser());
		q.countInBackground(new CountCallback(){
			@Override
			public void done(int count, ParseException error) {
				// An error resets the badge to 0 instead of keeping the last count.
				badges = (error != null) ? 0 : count;
				
				if(mListener != null){
					mListener.onUpdate(badges);
				}
			}
		});
		
	}
	
	
	
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_pull_to_refresh_full);
		mNoResults 	= (TextView) findViewById(R.id.noResults);
		mNoResults.setText("No hay notificationes");
		mNoResults.setVisibility(View.GONE);
		mList 		= (PullToRefreshListView) findViewById(R.id.list);
		
		mAdapter = new WSDBaseAdapter(this, findViewById(R.id.progressbar), true);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(this);
		
		findViewById(R.id.titlebar).setVisibility(View.GONE);
		new ActionBar(this, "Notificaciones", true, this);
	}

	
	@Override
	protected void onPause(){
		super.onPause();
		if(mQuery != null) mQuery.cancel();
	}
	
	
	/**
	 * Coming back from a stopped state runs onRestart and then onResume, so the adapter gets both
	 * reload calls.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if(mAdapter != null){
			mAdapter.backgroundReload();
		}
	}
	
	
	@Override
	protected void onRestart(){
		super.onRestart();
		if(mAdapter != null){
			mAdapter.reload();
		}
	}
	
	
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_notification;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		// Target values other than "Activity", "Shop" and "User" end at the return below and open
		// nothing.
		if(item.get("target").equals("Activity")){
			bundle.putString("activityId", (String) item.get("targetId"));
			intent = new Intent(this, OrderActivity.class);
		}else if(item.get("target").equals("Shop")){
			bundle.putString("shopId", (String) item.get("targetId"));
			intent = new Intent(this, ShopActivity_.class);
		}else if(item.get("target").equals("User")){
			// For a user target the profile id comes from the included sender object, not from
			// targetId.
			bundle.putString("userId", ((ParseObject) item.get("from")).getObjectId());
			intent = new Intent(this, ProfileActivity_.class);
		}else return;
		
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
		mNoResults.setVisibility(View.GONE);
		mList.setVisibility(View.GONE);
		ParseQuery<Notification> query = new ParseQuery<Notification>(Notification.class);
		query.whereEqualTo("to", ParseUser.getCurrentUser());
		query.orderByDescending("createdAt");
		// Fetches the sender in the same query, so onClick and the thumbnail field can read "from"
		// without another request.
		query.include("from");
		// Kept so onPause can cancel it; onResume loads again.
		mQuery = query;
		
		query.findInBackground(new FindCallback<Notification>(){
			@Override
			public void done(List<Notification> objects, ParseException error) {
				// A null result is replaced with an empty list so the size check cannot throw. An
				// error or an empty result shows the no-results text.
				if(objects == null) objects = new ArrayList<Notification>();
				if(error == null && objects.size() != 0){
					mList.setVisibility(View.VISIBLE);
					List<WSDListItem> items = new ArrayList<WSDListItem>();
					for(Notification notification : objects){
						WSDListItem item = new AuthorListItem(getContext(), notification);
						item.put("message", notification.getMessage());
						item.put("date", WSDDate.humanize(notification.getCreatedAt()));
						items.add(item);
					}
					// The pull spinner is closed only when onRefresh set the flag, that is, when
					// this load came from a pull.
					if(mPullToRefresh){
						mList.onRefreshComplete();
						mPullToRefresh = false;
					}
					adapter.setItems(items);
				}else{
					mNoResults.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, WSDListItem item) {
		
		return null;
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		fields.add(new WSDListField("from", R.id.imgThumbnail, getResources().getDrawable(R.drawable.ic_launcher)));
		fields.add(new WSDListField("message", R.id.txtTitle, WSDListField.TYPE.TEXT));
		// The date is already humanized text in getData, so it is shown as TEXT and not as DATE.
		fields.add(new WSDListField("date", R.id.txtDate, WSDListField.TYPE.TEXT));
		return fields;
	}

	@Override
	public Drawable getDrawable() {
		return getResources().getDrawable(R.drawable.ic_action_settings);
	}

	/**
	 * Action bar button: opens the settings screen, using the icon from getDrawable.
	 */
	@Override
	public void onClick() {
		startActivity(new Intent(this, SettingsActivity_.class));
	}

	@Override
	public void onRefresh() {
		// The flag is set before reload so that getData's callback knows to finish the pull.
		mPullToRefresh = true;
		mAdapter.reload();
	}

}
