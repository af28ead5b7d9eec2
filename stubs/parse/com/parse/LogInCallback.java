/*
 * Stand-in for the Parse Android SDK: LogInCallback receives the user of a login (on the main looper).
 */
package com.parse;

public abstract class LogInCallback {
	public abstract void done(ParseUser user, ParseException e);
}
