/*
 * Stand-in for the Parse Android SDK: the error of a failed Parse call, with its Parse error code.
 */
package com.parse;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int OTHER_CAUSE = -1;
	public static final int OBJECT_NOT_FOUND = 101;
	public static final int SCRIPT_ERROR = 141;

	private final int code;

	public ParseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
