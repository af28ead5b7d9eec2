/*
 * Stand-in for the Parse Android SDK: analytics only records the intent of the last app open.
 */
package com.parse;

import android.content.Intent;

public final class ParseAnalytics {
	private ParseAnalytics() {
	}

	public static void trackAppOpened(Intent intent) {
		ParseBackend.appOpenedIntent = intent;
	}
}
