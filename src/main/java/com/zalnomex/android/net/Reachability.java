package com.zalnomex.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

/**
 * Checks once whether the device has a connected network and answers the response on the main
 * looper (never inside the constructor).
 * <p>
 * The Context comes from the response: the response itself when it is a Context (an Activity),
 * else the Context its class holds in a field (the enclosing Activity of an anonymous or inner
 * class). Without any Context the answer is unreachable.
 */
public class Reachability {

	public Reachability(final ReachabilityResponse response) {
		final Context context = findContext(response);
		// Posted even when built on the main thread, so the answer never arrives inside the
		// constructor.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isConnected(context)) {
					response.isReachable();
				} else {
					response.isUnreachable();
				}
			}
		});
	}

	private static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as unreachable.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	private static Context findContext(Object response) {
		if (response instanceof Context) {
			return (Context) response;
		}
		// Only fields declared in the response's own class are searched, not its superclasses.
		// With several Context fields the first returned is used, and Java defines no order for
		// them.
		for (Field field : response.getClass().getDeclaredFields()) {
			if (Context.class.isAssignableFrom(field.getType())) {
				try {
					field.setAccessible(true);
					// An unset field gives null, so the answer is then unreachable.
					return (Context) field.get(response);
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}
}
