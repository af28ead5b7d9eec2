/*
 * Shows photos in a four-column grid, either the public photos of one shop (when a "shopId" extra
 * is present) or every photo by one user (from "userId"). The activity hands itself to a
 * WSDBaseAdapter and supplies the row layout, the field mapping and the data through the
 * list-implementation methods. getData queries Parse newest first and gives the converted rows to
 * the adapter. Tapping a photo opens PhotoActivity, and for shops the action-bar button opens
 * ShopNewOrderActivity with the same extras.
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
import android.widget.GridView;

import com.zenrovan.social_delivery.base.ActionBar;
import com.zenrovan.social_delivery.helper.WSDParseObjectListItem;
import com.crashlytics.android.Crashlytics;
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

public class PhotoGridActivity extends Activity implements WSDListImplementation, ActionBar.ActionBarAction {
	
	private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_photos);
		
		mBundle = getIntent().getExtras();
		
		// Default title, used when the caller passes no "title" extra.
		String title = "Fotos de todos";
		
		if (mBundle.getString("title") != null) {
			title  = mBundle.getString("title");
		}
				
		GridView list = (GridView)findViewById(R.id.list);
		list.setNumColumns(4);
		list.setAdapter(
				new WSDBaseAdapter(
						this, 
						findViewById(R.id.progressbar),
						true
				)
		);

		new ActionBar(this, title, true, this);		

    }

	@Override
	public int getItemLayout() {
		return R.layout.grid_item_photo;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(WSDListItem item, View view) {
		// Builds a fresh bundle holding only the photo id.
		Bundle bundle = new Bundle();
		bundle.putString("photoId", item.mId);
		Intent i = new Intent(this, PhotoActivity.class);
		i.putExtras(bundle);
		startActivity(i);
	}

	@Override
	public void getData(final WSDBaseAdapter adapter) {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Photo");
        
        // A shop's grid lists only photos marked public. A user's grid has no isPublic filter, so
        // that user's private photos appear too.
        if (mBundle.getString("shopId") != null) {
            query.whereEqualTo("shop", ParseObject.createWithoutData("Shop", mBundle.getString("shopId")));
            query.whereEqualTo("isPublic", true);
        } else {
            query.whereEqualTo("author", ParseUser.createWithoutData("_User", mBundle.getString("userId")));        	
        }
        
        // Newest photos come first.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> list, ParseException error) {
			
				if (error != null) {
					Crashlytics.logException(error);
					
					// On failure the unreachable view is shown and the adapter keeps whatever
					// items it had.
					findViewById(R.id.unreachable).setVisibility(View.VISIBLE);
					
				} else {
					   adapter.setItems(WSDParseObjectListItem.convert(PhotoGridActivity.this, list));					
				}
			}
        });
	
	}

	@Override
	public List<WSDListField> getFields() {
		List<WSDListField> fields = new ArrayList<WSDListField>();
		
		// The single mapped field puts each row's "photo" into the thumbnail, with the generic
		// drawable as placeholder.
		fields.add(
			new WSDListField ("photo", 
					R.id.imgThumbnail,
					getResources().getDrawable (R.drawable.delivery_detalle_img_generico_180)
			)
		);
		
		return fields;
	}

	@Override
	public Drawable getDrawable() {
		// Only a shop grid supplies an action icon; a user grid returns null.
		if (mBundle.getString("shopId") != null) {
			return getResources().getDrawable(R.drawable.ic_action_photo);
		} else {
			return null;
		}
	}

	@Override
	public void onClick() {
        if (mBundle.getString("shopId") != null) {
        	// The flag is written into this activity's own extras bundle, which is then passed on
        	// whole, so the new-order screen also receives shopId and title.
        	mBundle.putBoolean("photo", true);
			Intent i = new Intent(this, ShopNewOrderActivity.class);
			i.putExtras(mBundle);
			startActivity(i);
        }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			WSDListItem item) {
		return null;
	}

}
