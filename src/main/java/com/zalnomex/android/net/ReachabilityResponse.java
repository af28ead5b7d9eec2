/*
 * Callback with separate methods for reachable and unreachable results of a check.
 */
package com.zalnomex.android.net;

public interface ReachabilityResponse {
	public void isReachable();
	public void isUnreachable();
}
