// Stand-in for the Facebook Android SDK 3.0 Response of a Graph request.
package com.facebook;

/**
 * How a request ended: its error, or null when it succeeded.
 */
public class Response {

	private final FacebookException mError;

	Response(FacebookException error) {
		mError = error;
	}

	public FacebookException getError() {
		return mError;
	}
}
