/*
 * Base screen that hosts a BaseActivityImplementation: setActivity installs its layout and title,
 * then optionally runs checkReachability. That check sends users without a Parse session to the
 * login screen. Otherwise it compares a server data version with the one saved locally, clears
 * Parse's query cache when they differ, and starts a network check. The result of that check is
 * forwarded to the implementation, which must itself be a BaseActivity. isReachable passes the
 * result on at most once per check, and isUnreachable shows a retry view.
 */
package com.zenrovan.social_delivery.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrovan.social_delivery.LoginActivity;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.model.Version;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.net.Reachability;
import com.zalnomex.android.net.ReachabilityResponse;

public class BaseActivity extends Activity {
	
	
	/* Constantes    							   */
	public static final int TABBAR_DELIVERY_SELECTED = 1;
	public static final int TABBAR_FRIENDS_SELECTED = 2;
	public static final int TABBAR_RECOMMENDED_SELECTED = 3;
	public static final int TABBAR_FAVORITES_SELECTED = 4;
	public static final int TABBAR_PROFILE_SELECTED = 5;
	
	
	/* Atributos     							   */
	private BaseActivityImplementation	mActivity;	
	/**
	 * The Intent extras; null when the activity was started without any.
	 */
	public Bundle mBundle;
	/**
	 * Reset by each checkReachability so that isReachable forwards only once per check.
	 */
	private boolean isReachableAlreadyCalled;
	
	
	/* Overrides    							   */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mBundle = getIntent().getExtras();
		// Must run before any setContentView, which setActivity performs later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	

	/* Getters y Setters     					   */
	public void setActivity(BaseActivityImplementation activity) {
		mActivity = activity;
		setContentView(mActivity.getLayout());
		// Comes after setContentView because setTitle looks up the title bar views in that layout.
		setTitle(mActivity.getStringTitle());
		
		if(mActivity.mustCheckReachability())
			checkReachability();
	}
	

	public void checkReachability() {
		isReachableAlreadyCalled = false;
		
		/* Chequear si tengo que pedir login     */
		if(ParseUser.getCurrentUser() == null && mActivity.getContext() != null) {
			startActivity(new Intent(mActivity.getContext(), LoginActivity.class));
		} else {
			/* Check data version    */
			ParseQuery<Version> query = ParseQuery.getQuery(Version.class);
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
			// A cached result younger than 5000 ms is used without a network call.
			query.setMaxCacheAge(5000); 
			query.getFirstInBackground(new GetCallback <Version>() {
				public void done(Version version, ParseException e) {
					SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);					                                   
					
					// The stored default is 0, so a first server version of 3 differs: the cache
					// is cleared and 3 is saved. Later runs that also get 3 change nothing.
					if(version != null && version.getVersion() != settings.getInt("version", 0)) {
						ParseQuery.clearAllCachedResults();
						settings.edit().putInt("version",  version.getVersion()).commit();
					}					
				}				
			});
    
			/* Reachability                          */
			new Reachability(new ReachabilityResponse() {
				@Override
				public void isReachable() {
					((BaseActivity) mActivity).isReachable();		
				}
				
				@Override
				public void isUnreachable() {
					((BaseActivity) mActivity).isUnreachable();	
				}
			});
		}
	}
	
	public void isReachable() {
		// Reachable callbacks after the first are ignored until the next check.
		if(!isReachableAlreadyCalled) {
			isReachableAlreadyCalled = true;
			((BaseActivity) mActivity).isReachable();	
		}
	}
	
	public void isUnreachable() {
		// Null if the layout has no view with that id, in which case nothing is shown.
		final View view = ((BaseActivity) mActivity).findViewById(mActivity.getUnreachableResId());	
		if(view != null) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);					
					// A retry resets the flag and repeats the whole check, including the login
					// test.
					checkReachability();
				}
			});
		}
	}
	
	
	public void hideLoader() {
		if(findViewById(R.id.progressbar) != null) {
			findViewById(R.id.progressbar).setVisibility(View.GONE);		
		}
	}
	
	public void showLoader() {
		if(findViewById(R.id.progressbar) != null) {
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);		
		}
	}
	
	public void setTitle(String title) {
		super.setTitle(title);
		if(findViewById(R.id.titlebar) != null) {
			// A null title hides the whole title bar.
			if(title == null) {
				findViewById(R.id.titlebar).setVisibility(View.GONE);				
			} else if (findViewById(R.id.titlebarTitleTxt) != null) {
				/* muestro el titlebar   			 */
				findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.titlebarTitleTxt)).setText(title);				
			}
		}		
	}
	
	
	/* Action Bar   	   		 					   */
	public void setActionBarWithLogo() {
		// There are no null checks here, so the layout must contain all five views.
		findViewById(R.id.actionbar_container_btn_back).setVisibility(View.GONE);
		findViewById(R.id.actionbar_title_txt).setVisibility(View.GONE);
		findViewById(R.id.actionbar_btn_logo).setVisibility(View.VISIBLE);
		findViewById(R.id.actionbar_btn_right1).setVisibility(View.VISIBLE);
		findViewById(R.id.actionbar_btn_right2).setVisibility(View.VISIBLE);
	}
	

 
    public void onBtnRight1Pressed() {
    
    }
    
    public void onBtnRight2Pressed() {
    	
    }
	public void setActionBarWithBackButton(String string, boolean b, boolean c) {
		
	}
}
