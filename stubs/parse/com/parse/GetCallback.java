/*
 * Stand-in for the Parse Android SDK: GetCallback receives the object of a get or fetch (on the main looper).
 */
package com.parse;

public abstract class GetCallback<T extends ParseObject> {
	public abstract void done(T object, ParseException e);
}
