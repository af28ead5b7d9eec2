package com.zenrovan.social_delivery.model;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls a cloud function of the backend with parameters given as key, value, key, value...
 */
final class Cloud {

	private Cloud() {
	}

	static <T> void call(String name, FunctionCallback<T> callback, Object... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Parameters come in pairs. An odd count throws on the last key, and a non-String key
		// throws ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		ParseCloud.callFunctionInBackground(name, map, callback);
	}
}
