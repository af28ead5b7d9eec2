package com.zalnomex.android.gps;

import android.location.Location;

public abstract interface GPSTrackerImplementation {

	/**
	 * Called with the reporting tracker, so one implementation can serve several trackers.
	 */
	public abstract void onLocationChange(GPSTracker tracker, Location location);
}
