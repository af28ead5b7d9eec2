/*
 * Stand-in for the Parse Android SDK: SaveCallback receives the end of a save (on the main looper).
 */
package com.parse;

public abstract class SaveCallback {
	public abstract void done(ParseException e);
}
