// Stand-in for the Facebook Android SDK 3.0 Response of a Graph request.
package com.facebook;

/**
 * How a request ended; the app reads nothing of it.
 */
public class Response {

	Response() {
	}
}
