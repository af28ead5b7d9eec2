/*
 * Stand-in for the Parse Android SDK: CountCallback receives the number of objects a query counted (on the main looper).
 */
package com.parse;

public abstract class CountCallback {
	public abstract void done(int count, ParseException e);
}
