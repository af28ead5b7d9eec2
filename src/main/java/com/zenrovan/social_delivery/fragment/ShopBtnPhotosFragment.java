/*
 * Loads the shop's photo preview in two background steps. The first is a query for the most recent
 * public Photo of the shop named by the shopId intent extra. The second downloads that photo's
 * file bytes and decodes them into a bitmap. Success reveals the thumbnail layout, while a missing
 * photo or a failure at either step shows the no-photos view. The first resume is skipped because
 * onCreateView already loads, and later resumes reload only while nothing has been shown.
 */
package com.zenrovan.social_delivery.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrovan.social_delivery.PhotoGridActivity;
import com.zenrovan.social_delivery.R;
import com.zenrovan.social_delivery.model.Photo;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Thumbnail of the shop's newest public photo; tapping opens the photo grid with the same intent
 * extras.
 */
public class ShopBtnPhotosFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private Bundle mBundle;
	private boolean mFirstRun = true;
	private boolean mHasResults = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mBundle = getActivity().getIntent().getExtras();
		mView = inflater.inflate(R.layout.fragment_shop_photos, container, false);
		// The listener is attached once here rather than in the load callback, so it stays set
		// across reloads.
		findViewById(R.id.btnPhotos).setOnClickListener(this);
		getData();
		return mView;
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		
		if (mFirstRun || mHasResults)
			mFirstRun = false;
		else
		{	
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			// Both outcome views are hidden before retrying, so only the progress bar shows while
			// loading.
			findViewById(R.id.btnNoPhotos).setVisibility(View.GONE);
			findViewById(R.id.layoutBtnPhotos).setVisibility(View.GONE);
			getData();
		}
	}
	
	/**
	 * Encuentra la vista
	 */
	private View findViewById(int id)
	{
		return mView.findViewById(id);
	}
	
	/**
	 * Obtiene fotos de el lugar
	 */
	private void getData()
	{
		ParseQuery<Photo> query = new ParseQuery<Photo>(Photo.class);
		query.whereEqualTo("shop", ParseObject.createWithoutData("Shop", mBundle.getString("shopId")));
		query.whereEqualTo("isPublic", true);
		query.orderByDescending("createdAt");
		// Sorting newest first with a limit of one makes getFirst return the latest public photo.
		query.setLimit(1);
		query.getFirstInBackground(new GetCallback<Photo>() {

			@Override
			public void done(Photo photo, ParseException e) {
				// When no photo matches, the result arrives as a null photo or an error, and both
				// cases take the no-photos branch.
				if (photo != null && e == null)
				{
					photo.getPhoto().getDataInBackground(new GetDataCallback() {

						@Override
						public void done(byte[] data, ParseException e) {
							
							if (e != null)
							{
								findViewById(R.id.progressbar).setVisibility(View.GONE);
								findViewById(R.id.btnNoPhotos).setVisibility(View.VISIBLE);
							}
							else
							{
								// The flag is set only after the bytes arrive, so a failed
								// download leaves later resumes retrying.
								mHasResults = true;
								findViewById(R.id.progressbar).setVisibility(View.GONE);
								ImageView button = (ImageView) findViewById(R.id.btnPhotos);
								button.setScaleType(ImageView.ScaleType.CENTER_CROP);
								// The whole byte array is decoded into the thumbnail, which is
								// center-cropped to fill its view.
								button.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
								findViewById(R.id.layoutBtnPhotos).setVisibility(View.VISIBLE);
							}
						}
					});
				}
				else
				{
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					findViewById(R.id.btnNoPhotos).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
		// The shop screen's extras as they are now, with the name and icon it added once loaded.
		intent.putExtras(getActivity().getIntent());
		startActivity(intent);
	}
}
