// Stand-in for Google Play services' Marker.
package com.google.android.gms.maps.model;

/**
 * A marker on the map.
 */
public final class Marker {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;

	/** Stand-in: GoogleMap.addMarker makes markers from their options. */
	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mIcon = options.getIcon();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** Stand-in: the marker's icon. */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
