/*
 * Shows one order, an "Activity" object looked up by the id in the intent extras, loaded together
 * with its shop and author. Once it loads, setData fills the shop name, date, icon and comment and
 * builds the share parameters. getSubData then loads the shop's first subcategory into the
 * subtitle, and the author's name becomes the title. Tapping the unreachable view retries the
 * load. Both queries use CACHE_ELSE_NETWORK, so a cached result is used when one exists.
 */
package com.zenrovan.social_delivery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.helper.ParseFileHelper;
import com.zenrovan.social_delivery.helper.SD;
import com.zenrovan.social_delivery.helper.Share;
import com.crashlytics.android.Crashlytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.zalnomex.android.utils.WSDDate;

public class OrderActivity extends FragmentActivity implements ActionBar.ActionBarAction, View.OnClickListener {

	private Bundle			mBundle;
	private ActionBar 		mActionbar;
	private ParseObject		mData;
	private Bundle			mParams = null;

	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		
		mBundle = getIntent().getExtras();
		
		// If the caller passed a title, the bar is built now. The author-based title stored after
		// loading then leaves it unchanged, because initActionbar builds the bar only once.
		if(mBundle.getString("title") != null)initActionbar();
		findViewById(R.id.unreachable).setOnClickListener(this);
		getData();
	}
	
	
	
	private void initActionbar(){
		if(mActionbar == null){
			mActionbar = new ActionBar(this, mBundle.getString("title"), true, this);
		}
	}
	
	
	private void getData(){
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		findViewById(R.id.unreachable).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.GONE);
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Activity");
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		query.include("shop");
		query.include("author");
		query.getInBackground(mBundle.getString("activityId"), new GetCallback<ParseObject>(){
			@Override
			public void done(ParseObject item, ParseException error) {
				// INVISIBLE keeps the progress bar's layout space, unlike GONE.
				findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
				if(error == null && item != null){
					mData = item;
					setData();
					// setData closes the screen when the order lacks its shop.
					if(isFinishing()) return;
					getSubData();
					
					ParseObject author = mData.getParseObject("author");
					String lastName = author.getString("lastName");
					// Builds a title like "Ana G" from first name and last initial; an empty or
					// missing last name gives the first name alone.
					mBundle.putString("title", 
							author.getString("firstName")
								+ (lastName == null || lastName.length() == 0 ? "" : " " + lastName.charAt(0)));
					
					initActionbar();
				}else{
					findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	private void getSubData(){
		// Only the first subcategory in the shop's relation is used.
		ParseRelation<ParseObject> relation = mData.getParseObject("shop").getRelation("subCategory");
		
		ParseQuery<ParseObject> query = relation.getQuery();
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		query.include("category");
		query.getFirstInBackground(new GetCallback<ParseObject>(){
			@Override
			public void done(ParseObject item, ParseException e) {
				if(e == null && item != null){
					try{
						// When the names match, the subtitle shows one name, e.g. "Pizza" and
						// "Pizza" give "Pizza". Otherwise it shows "category subcategory". A
						// missing category throws and is only logged.
						if(item.getParseObject("category").getString("name").equals(item.getString("name"))){
							setText(R.id.txtSubtitle, item.getString("name"));
						}else{
							setText(R.id.txtSubtitle, 
									item.getParseObject("category").getString("name") + " " + item.getString("name"));
						}
					}catch(Exception er){
						Crashlytics.logException(er);
					}
				}
			}
		});
	}
	
	
	private void setData(){
		try{
			findViewById(R.id.content).setVisibility(View.VISIBLE);
			setText(R.id.txtTitle, mData.getParseObject("shop").getString("name"));
			setText(R.id.txtDate, WSDDate.humanize(mData.getCreatedAt()));
			ParseFileHelper.getDataInBackground(mData.getParseObject("shop").getParseFile("icon"), (ImageView) findViewById(R.id.imgThumbnail));
			
			String title = "Pedido hecho en " + mData.getParseObject("shop").getString("name");
			String description = mData.getString("description") == null ? "" : mData.getString("description");
			// The share photo URL is empty when the order has no icon.
			String photoUrl = mData.getParseFile("icon") != null ? mData.getParseFile("icon").getUrl() : "";

			// A quoted comment is shown only for a non-empty description. The default text
			// replaces it only in the share parameters.
			if(!description.equals("")){
				setText(R.id.txtComment, "\"" + description + "\"");
			}else{
				description = "Ha hecho un pedido";
			}
			
			mParams = Share.createParams(title, null, description, SD.getActivityUrlWithId(mData.getObjectId()), photoUrl);
		
		}catch(Exception e){
			Crashlytics.logException(e);
			// Any missing piece, such as a null shop, logs the error and leaves the screen.
			// getData then sees isFinishing and stops.
			onBackPressed();
		}
	}
	
	
	private void setText(int id, String text){
		((TextView) findViewById(id)).setText(text);
	}
	
	
	
	@Override
	public Drawable getDrawable() {
		return getResources().getDrawable(R.drawable.ic_action_share);
	}

	@Override
	public void onClick() {
		// Sharing does nothing until setData has built the parameters.
		if(mParams != null)Share.chooser(this, mParams);
	}

	@Override
	public void onClick(View v) {
		// The unreachable view is the only view using this listener, so any click here retries the
		// load.
		getData();
	}

}
