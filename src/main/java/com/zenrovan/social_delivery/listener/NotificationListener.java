package com.zenrovan.social_delivery.listener;

/**
 * Told the number of notifications of the current user, to show it as a badge.
 */
public interface NotificationListener {

	/**
	 * Receives the whole count to show, not a change to it.
	 */
	void onUpdate(int total);
}
