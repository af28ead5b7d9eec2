/*
 * Stand-in for the Parse Android SDK: a user ("_User") and the signed-in user of the process.
 */
package com.parse;

@ParseClassName("_User")
public class ParseUser extends ParseObject {
	boolean isNew;

	public ParseUser() {
	}

	/** The signed-in user, null until a login. */
	public static ParseUser getCurrentUser() {
		return ParseBackend.currentUser();
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public String getEmail() {
		return getString("email");
	}

	public void setEmail(String email) {
		put("email", email);
	}

	/** True for the user a login has just created. */
	public boolean isNew() {
		return isNew;
	}
}
