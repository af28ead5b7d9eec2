// Stand-in for the Crashlytics Android SDK: reports go to android.util.Log instead of the
// Crashlytics service.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash and error reporting, written to the log under the tag "Crashlytics".
 */
public final class Crashlytics {

	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void start(Context context) {
		Log.i(TAG, "started for " + context.getPackageName());
	}

	public static void setUserIdentifier(String identifier) {
		Log.i(TAG, "user " + identifier);
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logged exception", throwable);
	}
}
