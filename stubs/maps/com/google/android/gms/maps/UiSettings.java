// Stand-in for Google Play services' UiSettings of a map.
package com.google.android.gms.maps;

/**
 * The map's controls.
 */
public final class UiSettings {

	private boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}
