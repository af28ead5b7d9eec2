/*
 * Action bar hooks a fragment supplies: a title, two right-hand button drawables and their press
 * handlers.
 */
package com.zenrovan.social_delivery.base;

import android.graphics.drawable.Drawable;

public interface SubFragment {
	
	/* Action Bar Overrides 	  */
	String getActionBarTitle();
	Drawable getActionBarBtnRight1();
	Drawable getActionBarBtnRight2();
	void onActionBarBtnRight1Pressed();
	void onActionBarBtnRight2Pressed();

}
