/*
 * Contract for a fragment's host: BaseFragment casts its activity to this type, calls onAttached
 * on attach, and calls setBundle with its arguments on each resume.
 */
package com.zenrovan.social_delivery.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface BaseFragmentActivityImplementation {

	int getLayout();
	Context getContext();
	String getStringTitle();
	int getSelectedTab();
	boolean mustCheckReachability();
	void onAttached();
	Fragment getFragmentInstance();
	int getFragmentContainer();
	void setBundle(Bundle bundle);
	void changeFragmentWithBundle(Fragment fragment, Bundle bundle, boolean addToBackstack);

}
