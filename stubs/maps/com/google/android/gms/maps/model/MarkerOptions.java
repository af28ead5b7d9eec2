// Stand-in for Google Play services' MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like.
 */
public final class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** Stand-in: nothing is drawn, so the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
