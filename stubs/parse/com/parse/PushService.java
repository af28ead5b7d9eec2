/*
 * Stand-in for the Parse Android SDK: there is no push service here, the default push activity is
 * only recorded.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public final class PushService {
	private PushService() {
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		ParseBackend.pushCallback = cls;
	}
}
