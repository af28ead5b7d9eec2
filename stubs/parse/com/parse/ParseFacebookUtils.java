/*
 * Stand-in for the Parse Android SDK: Facebook login through the Facebook stand-in's session.
 */
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import java.util.Collection;

public final class ParseFacebookUtils {
	static String appId;

	private ParseFacebookUtils() {
	}

	public static void initialize(String appId) {
		ParseFacebookUtils.appId = appId;
	}

	public static Session getSession() {
		return Session.getActiveSession();
	}

	/** Signs in the user of the active Facebook account (created when new) and makes it current. */
	public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
		// Permissions and activity are ignored; Parse's SDK logs in to Facebook with them.
		ParseBackend.inBackground(ParseBackend::logInWithFacebook, callback == null ? null : callback::done);
	}

	/** The login above does not go through an activity result: nothing to finish. */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}
}
