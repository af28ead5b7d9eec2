/*
 * Shows a comments button for the shop whose id arrives as the shopId extra of the activity's
 * intent. A background count of that shop's CommentShop rows decides whether the button reads as
 * empty or becomes a link to the full comment list. The count runs when the view is created. On
 * later resumes it runs again only while no comments have been found.
 */
package com.zenrovan.social_delivery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrovan.social_delivery.CommentListActivity;
import com.zenrovan.social_delivery.R;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class ShopBtnCommentsFragment extends Fragment implements View.OnClickListener {

	private Bundle mBundle;
	private View mView;
	private boolean mFirstRun = true, mHasResults = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mBundle = getActivity().getIntent().getExtras();
		mView = inflater.inflate(R.layout.fragment_shop_comments, container, false);
		getData();
		return mView;
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		
		// The first resume follows onCreateView, which has already started a count, so it only
		// clears the flag. Once comments have been found, later resumes skip the query.
		if (mFirstRun || mHasResults)
			mFirstRun = false;
		else
		{
			findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			findViewById(R.id.btnComments).setVisibility(View.GONE);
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
	
	private void getData()
	{
		ParseObject shop = ParseObject.createWithoutData("Shop", mBundle.getString("shopId"));
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("CommentShop");
		query.whereEqualTo("shop", shop);
		query.countInBackground(new CountCallback() {
			
			@Override
			public void done(int count, ParseException e) {
				Button button = (Button) findViewById(R.id.btnComments);
				findViewById(R.id.progressbar).setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				// The empty label is set first and replaced only when at least one comment exists,
				// so a failed count looks the same as no comments.
				button.setText("No hay comentarios");
				
				if (e == null && count >= 1)
				{
					mHasResults = true;
					// Only a button with comments gets the click listener, so the empty button
					// does nothing when tapped.
					button.setOnClickListener(ShopBtnCommentsFragment.this);
					button.setText("Ver todos");
					button.setBackgroundColor(0xFF58B4BF);
					button.setTextColor(0xFFCEE6E6);	
				}
			}
		});	
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// The comment list is told which collection and which object the comments belong to.
		bundle.putString("collection", "Shop");
		bundle.putString("collectionId", mBundle.getString("shopId"));
		Intent intent = new Intent(getActivity(), CommentListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
