/*
 * Stand-in for the Parse Android SDK: a latitude/longitude pair with its great-circle distance.
 */
package com.parse;

public class ParseGeoPoint {
	private final double latitude;
	private final double longitude;

	public ParseGeoPoint(double latitude, double longitude) {
		// Unlike Parse, this stub does not check that the coordinates are in range.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Haversine distance on a sphere of the Earth's mean radius. */
	public double distanceInKilometersTo(ParseGeoPoint point) {
		double dLat = Math.toRadians(point.latitude - latitude);
		double dLng = Math.toRadians(point.longitude - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(point.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
