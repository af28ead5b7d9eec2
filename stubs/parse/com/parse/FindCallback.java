/*
 * Stand-in for the Parse Android SDK: FindCallback receives the objects a query found (on the main looper).
 */
package com.parse;

import java.util.List;

public abstract class FindCallback<T extends ParseObject> {
	public abstract void done(List<T> objects, ParseException e);
}
