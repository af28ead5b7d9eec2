/*
 * A plain Activity subclass that adds no fields or behaviour.
 */
package com.zenrovan.social_delivery.base;

import android.app.Activity;

public class SubBaseActivity extends Activity  {
	
}
