// Stand-in for Google Play services' GoogleMap: keeps the camera and the markers instead of
// drawing a map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map: its camera, its UI settings and its markers.
 */
public final class GoogleMap {

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = new CameraPosition(update.mTarget, update.mZoom);
	}

	/** Where the camera looks, null until it is moved. */
	public CameraPosition getCameraPosition() {
		// Null before moveCamera; the real map always reports a position.
		return mCamera;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/** Stand-in: the markers added, in order. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}
}
