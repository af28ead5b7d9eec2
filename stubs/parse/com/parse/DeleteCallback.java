/*
 * Stand-in for the Parse Android SDK: DeleteCallback receives the end of a delete (on the main looper).
 */
package com.parse;

public abstract class DeleteCallback {
	public abstract void done(ParseException e);
}
