/*
 * Listener contract receiving the GPSTracker together with the Location it reports.
 */
package com.zalnomex.android.gps;

import android.location.Location;

public interface GPSTrackerImplementation {

	public void onLocationChange(GPSTracker tracker, Location location);
}
