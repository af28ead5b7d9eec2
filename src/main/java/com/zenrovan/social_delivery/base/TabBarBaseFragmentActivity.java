/*
 * Supplies the same tab bar and notification badge as TabBarBaseActivity to screens built on the
 * support FragmentActivity. init, called by the subclass after its layout is set, builds the
 * ActionBar, makes this screen the one static listener of NotificationListActivity and requests a
 * badge count, which is delivered back through onUpdate. Tab buttons open their screens with
 * CLEAR_TOP, onResume takes the listener slot back and onDestroy gives it up.
 */
package com.zenrovan.social_delivery.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.zenrovan.social_delivery.CategoryGridActivity;
import com.zenrovan.social_delivery.FavoriteListActivity;
import com.zenrovan.social_delivery.FriendsOrderListActivity_;
import com.zenrovan.social_delivery.NotificationListActivity;
import com.zenrovan.social_delivery.ProfileActivity_;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.RecommendedListActivity;
import com.zenrovan.social_delivery.listener.NotificationListener;

/**
 * FragmentActivity twin of TabBarBaseActivity.
 */
public class TabBarBaseFragmentActivity extends FragmentActivity implements NotificationListener{

	public Activity mActivity;
	public Bundle mBundle = null;
	public ActionBar mActionBar = null;
	/**
	 * Tab button ids under names a subclass can hand to init as its selected tab.
	 */
	public final static int TAB_DELIVERY 		= R.id.tabbar_btn_delivery;
	public final static int TAB_FRIENDS_ORDER 	= R.id.tabbar_btn_friends;
	public final static int TAB_RECOMMENDED 		= R.id.tabbar_btn_recommended;
	public final static int TAB_FAVORITES 		= R.id.tabbar_btn_favorites;
	public final static int TAB_PROFILE 		= R.id.tabbar_btn_profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content view exists, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mBundle = getIntent().getExtras();
		// mBundle is never null after onCreate.
		if(mBundle == null)
			mBundle = new Bundle();
	}

	public void init(Activity activity, int selectedTab){
		mActivity = activity;
		// Created here rather than in onCreate, so onUpdate only works once init has run.
		mActionBar = new ActionBar(mActivity, true, true, true);
		NotificationListActivity.mListener = this;
		NotificationListActivity.updateBadge();
		
		View.OnClickListener tabListener =  new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = null;
				// The same listener serves all five buttons and picks the target by the clicked
				// view's id; an unknown id leaves intent null and nothing starts.
				switch (view.getId()) {
				case R.id.tabbar_btn_delivery:
					intent = new Intent(getBaseContext(), CategoryGridActivity.class);
					break;
				case R.id.tabbar_btn_friends:
					intent = new Intent(getBaseContext(), FriendsOrderListActivity_.class);
					break;
				case R.id.tabbar_btn_recommended:
					intent = new Intent(getBaseContext(), RecommendedListActivity.class);
					break;
				case R.id.tabbar_btn_favorites:
					intent = new Intent(getBaseContext(), FavoriteListActivity.class);
					break;
				case R.id.tabbar_btn_profile:
					intent = new Intent(getBaseContext(), ProfileActivity_.class);
					break;
				default:
					break;
				}
				if(null != intent){
					// CLEAR_TOP reuses a target screen already in the task and closes those above
					// it, instead of stacking another.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
				}
			}
		};
		
		mActivity.findViewById(R.id.tabbar_btn_delivery).setOnClickListener(tabListener);
		mActivity.findViewById(R.id.tabbar_btn_friends).setOnClickListener(tabListener);
		mActivity.findViewById(R.id.tabbar_btn_recommended).setOnClickListener(tabListener);
		mActivity.findViewById(R.id.tabbar_btn_favorites).setOnClickListener(tabListener);
		mActivity.findViewById(R.id.tabbar_btn_profile).setOnClickListener(tabListener);
		
		// Only a real tab id is looked up and selected; anything else selects no tab.
		if(selectedTab==R.id.tabbar_btn_delivery 
		|| selectedTab==R.id.tabbar_btn_friends 
		|| selectedTab==R.id.tabbar_btn_recommended
		|| selectedTab==R.id.tabbar_btn_favorites
		|| selectedTab==R.id.tabbar_btn_profile)
			mActivity.findViewById(selectedTab).setSelected(true);
	}

	@Override
	public void onUpdate(int total) {
		mActionBar.updateBadge(total);
	}
	
	/****************************************************************
	 ************************ LIFE CYCLE ***************************
	 ***************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		// mActivity is set only by init, so this guard keeps a screen without an ActionBar from
		// taking the listener.
		if(mActivity!=null){
			NotificationListActivity.mListener = this;
			NotificationListActivity.updateBadge();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulls the shared listener only while it is this screen, not one registered after it.
		if(NotificationListActivity.mListener==this)
			NotificationListActivity.mListener = null;
	}
}
