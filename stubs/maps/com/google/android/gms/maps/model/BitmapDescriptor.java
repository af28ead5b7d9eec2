// Stand-in for Google Play services' BitmapDescriptor (an image for a marker).
package com.google.android.gms.maps.model;

/**
 * A marker image, here a drawable resource.
 */
public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
