/*
 * Shows one photo, chosen by the "photoId" extra, with its author, and lets the author change its
 * visibility or delete it. onCreate hides all three bars and starts getData, whose callback stores
 * the photo in mData, loads the image and then calls setStatusBar to reveal the one bar that fits
 * the viewer. The click handler reads mData, so its OK and Delete branches depend on that load
 * having finished.
 */
package com.zenrovan.social_delivery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovan.social_delivery.base.BaseActivity;
import com.zenrovan.social_delivery.helper.ParseFileHelper;
import com.zenrovan.social_delivery.model.Photo;
import com.crashlytics.android.Crashlytics;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zalnomex.android.utils.WSDDate;
import com.zalnomex.android.utils.WSDDialog;

import java.util.HashMap;
import java.util.Map;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	
	
	/**
	 * Photo loaded by getData; it is null until the query callback runs.
	 */
	private Photo mData;
	private ImageView mImageView;
	private Bundle mBundle;
	private CheckBox mCheckBox;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
		setContentView(R.layout.activity_photo);
		
		findViewById(R.id.bar_owner).setVisibility(View.GONE);
		findViewById(R.id.bar_owner_options).setVisibility(View.GONE);
		findViewById(R.id.bar_user).setVisibility(View.GONE);
		
		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		mCheckBox = (CheckBox)findViewById(R.id.checkbox);

		mImageView = (ImageView)findViewById(R.id.imgThumbnail);
		
		mBundle = getIntent().getExtras();
		
		getData();
		
	}

	private void getData() {
        final ParseQuery<Photo> query = new ParseQuery<Photo>(Photo.class);
        // The query is cache-first, and "author" is included so its name fields can be read in
        // setStatusBar without a second fetch.
        query.whereEqualTo("objectId", mBundle.getString("photoId"));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.include("author");
        query.getFirstInBackground(new GetCallback<Photo>() {

			@Override
			public void done(Photo photo, ParseException error) {
				if (error != null) {
					Crashlytics.logException(error);
					
					// A failed load closes the screen rather than leaving an empty image.
					PhotoActivity.this.onBackPressed();
					
				} else {
					mData = photo;
					
				    ParseFileHelper.getDataInBackground(
				    		photo.getPhoto(),
				    		mImageView
				    	);
				    
					setStatusBar();
				}
			}
        	
        });
	}

	private void setStatusBar() {
		
		TextView txtDescription = null;
		TextView txtSource = null;
		
		// The viewer is the owner when the current user's objectId equals the author's.
		if (ParseUser.getCurrentUser().getObjectId().equals(mData.getParseObject("author").getObjectId())) {		
			// A missing "isNew" extra reads as false, so opening from PhotoGridActivity, whose
			// bundle holds only "photoId", shows the owner bar rather than the options bar.
			if (mBundle.getBoolean("isNew")) {
				findViewById(R.id.bar_owner_options).setVisibility(View.VISIBLE);
			} else {
				txtDescription = (TextView)findViewById(R.id.txt_description_owner);
				txtSource = (TextView)findViewById(R.id.txt_source_owner);
				
				findViewById(R.id.bar_owner).setVisibility(View.VISIBLE);
			}
		} else {
			txtDescription = (TextView)findViewById(R.id.txt_description_user);
			txtSource = (TextView)findViewById(R.id.txt_source_user);
			
			findViewById(R.id.bar_user).setVisibility(View.VISIBLE);			
		}
		
		// txtDescription stays null only for an owner viewing a new photo, whose options bar has
		// no description to fill.
		if (txtDescription != null) {
			String author = mData.getParseObject("author").getString("firstName") + 
					" " + mData.getParseObject("author").getString("lastName");
			txtDescription.setText("Subida " + WSDDate.humanize(mData.getCreatedAt()) + " por " + author);
			txtSource.setText("via Social Delivery para " + mData.getSource());
			
		}
		
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnCancel:
				onBackPressed();				
				break;

			case R.id.btnOk:
				if (ParseUser.getCurrentUser().getObjectId().equals(
						mData.getParseObject("author").getObjectId())) {
					// Only the author can change visibility; for anyone else OK just closes.
					// saveEventually queues the save, so the screen closes without waiting for the
					// network.
					mData.setIsPublic(mCheckBox.isChecked());
					mData.saveEventually();
				}
				
				onBackPressed();
				
				break;
				
			case R.id.btnDelete:

				// Delete does nothing for non-authors; for the author it first asks for
				// confirmation, and deleteHandler runs only when "Si" is pressed.
				if (mData.getParseObject("author").getObjectId().equals(
						ParseUser.getCurrentUser().getObjectId())) {
					DialogInterface.OnClickListener deleteHandler = new DialogInterface.OnClickListener() {
				    	public void onClick(final DialogInterface dialog, int which) {
				            
						    Map<String, String> params = new HashMap<String, String>();
						    params.put("currentUser", ParseUser.getCurrentUser().getObjectId());
						    // Passing no callback means the cloud function runs alongside the
						    // delete, and the delete never waits for it to finish.
						    ParseCloud.callFunctionInBackground("user_update_photos", params, null);

				            final ProgressDialog progress = WSDDialog.showProgressDialog(PhotoActivity.this, null, "eliminando...");
				            
				        	mData.deleteInBackground(new DeleteCallback() {

								@Override
								public void done(ParseException e) {
									
									// The screen closes once the photo is deleted; a failed delete
									// is told and the screen stays.
									progress.dismiss();
									if (e != null) {
										WSDDialog.showAlert(PhotoActivity.this, "Aviso", "Ocurrio un error. No se ha podido eliminar la foto", null, "Aceptar", null, null);
										return;
									}
									PhotoActivity.this.onBackPressed(); 
								}
				        		
				        	});
				    	}
				    };
					
					WSDDialog.showAlert(
							this,
							null,
							"Está seguro que desea eliminar la foto?",
							"Si", 
							"No", 
							deleteHandler,
							null
					);
				}
				
				break;
		}


	}

}
