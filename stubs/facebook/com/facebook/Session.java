// Stand-in for the Facebook Android SDK 3.0 Session: the signed-in account comes from the
// classpath resource com/facebook/account.json (or from setAccount) instead of Facebook's servers.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Facebook session of the signed-in account; there is no active session when no account is
 * signed in.
 */
public class Session {

	private static Session sActive;
	private static boolean sLoaded = false;

	final JSONObject mAccount;

	private Session(JSONObject account) {
		mAccount = account;
	}

	/** The session of the signed-in account, or null when there is none. */
	public static Session getActiveSession() {
		// The first call reads account.json; a missing or unreadable file throws
		// IllegalStateException, which the SDK's getActiveSession never does.
		if (!sLoaded) {
			setAccount(readAccount());
		}
		return sActive;
	}

	/** Stand-in: the Facebook id of the signed-in account. */
	public String getAccountId() {
		return mAccount.optString("id", null);
	}

	/**
	 * Stand-in: signs in this account (fields id, name, first_name, last_name, username, email,
	 * gender, location {city, country}, friends [{id, name, first_name, last_name}]); null signs out,
	 * so getActiveSession answers null (a failed login).
	 */
	public static void setAccount(JSONObject account) {
		sLoaded = true;
		sActive = account == null ? null : new Session(account);
	}

	/** Stand-in: the signed-in account, or null. */
	public static JSONObject getAccount() {
		Session session = getActiveSession();
		return session == null ? null : session.mAccount;
	}

	private static JSONObject readAccount() {
		InputStream in = Session.class.getResourceAsStream("account.json");
		if (in == null) {
			throw new IllegalStateException("com/facebook/account.json is not on the classpath");
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
