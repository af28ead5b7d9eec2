// Stand-in for the Facebook Android SDK 3.0 FacebookException.
package com.facebook;

/**
 * An error of a Facebook request or dialog.
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
