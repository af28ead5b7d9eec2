// Stand-in for Google Play services' BitmapDescriptor (an image for a marker).
package com.google.android.gms.maps.model;

/**
 * A marker image; nothing is drawn here, so it holds nothing.
 */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
