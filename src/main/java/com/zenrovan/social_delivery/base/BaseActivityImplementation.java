/*
 * Hooks that BaseActivity reads from the screen it hosts when setting it up.
 */
package com.zenrovan.social_delivery.base;

import android.content.Context;

public interface BaseActivityImplementation {
	
	
	int getLayout();
	Context getContext();
	String getStringTitle();
	int getUnreachableResId();
	boolean mustCheckReachability();

}
