// Stand-in for Google Play services' Marker.
package com.google.android.gms.maps.model;

/**
 * A marker on the map.
 */
public final class Marker {

	private final LatLng mPosition;

	/** Stand-in: GoogleMap.addMarker makes markers from their options. */
	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
