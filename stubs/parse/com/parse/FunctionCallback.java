/*
 * Stand-in for the Parse Android SDK: FunctionCallback receives the result of a cloud function (on the main looper).
 */
package com.parse;

public abstract class FunctionCallback<T> {
	public abstract void done(T object, ParseException e);
}
