/*
 * Stand-in for the Parse Android SDK: Parse.initialize only records the application context,
 * the data lives in the in-process ParseBackend.
 */
package com.parse;

import android.content.Context;

public final class Parse {
	private Parse() {
	}

	public static void initialize(Context context, String applicationId, String clientKey) {
		ParseBackend.context = context.getApplicationContext();
	}
}
