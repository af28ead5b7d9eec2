package com.zenrovan.social_delivery.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base fragment whose host activity has to implement BaseFragmentActivityImplementation.
 */
public class BaseFragment extends Fragment {
	
	
	/* Attributes   						  */
	public BaseFragmentActivityImplementation mCallback;
	public Bundle mBundle = new Bundle();
	
	
	/* Fragment Overrides    				  */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getArguments may give null here, and onResume replaces that with an empty Bundle before
		// passing it on.
		mBundle = getArguments();
		/* This makes sure that the container activity has implemented
	    * the callback interface. If not, it throws an exception
	    */
	    try {
	       	mCallback = (BaseFragmentActivityImplementation) activity;
	   	    mCallback.onAttached();
	    } catch (ClassCastException e) {
	       	throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
	    }
	}
	

	@Override
	public void onResume() {
		super.onResume();
		if(mBundle == null)
			mBundle = new Bundle();		
		// Hands the bundle to the host on every resume, not only the first one.
		mCallback.setBundle(mBundle);
	}

}
