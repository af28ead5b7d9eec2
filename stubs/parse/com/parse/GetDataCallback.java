/*
 * Stand-in for the Parse Android SDK: GetDataCallback receives the bytes of a ParseFile (on the main looper).
 */
package com.parse;

public abstract class GetDataCallback {
	public abstract void done(byte[] data, ParseException e);
}
