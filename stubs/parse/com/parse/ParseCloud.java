/*
 * Stand-in for the Parse Android SDK: calls the cloud functions of CloudCode.
 */
package com.parse;

import java.util.Map;

public final class ParseCloud {
	private ParseCloud() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T callFunction(String name, Map<String, ?> params) throws ParseException {
		return (T) CloudCode.run(name, params);
	}

	public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> callback) {
		ParseBackend.inBackground(() -> ParseCloud.<T>callFunction(name, params), callback == null ? null : callback::done);
	}
}
