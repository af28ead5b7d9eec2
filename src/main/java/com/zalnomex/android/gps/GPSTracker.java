package com.zalnomex.android.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Listens to the GPS and network providers that are on and reports every fix to the
 * implementation until stopUsingGPS. A last known location is reported first, on the main
 * looper, right after construction.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates come at least 60,000 ms (one minute) and 10 meters apart.
	 */
	private static final long MIN_TIME = 1000 * 60;
	private static final float MIN_DISTANCE = 10;

	private final Context mContext;
	private final GPSTrackerImplementation mImplementation;
	private final LocationManager mLocationManager;
	/**
	 * Stays false when neither provider is on, and then no updates are requested at all.
	 */
	private boolean mCanGetLocation = false;
	private boolean mStopped = false;

	/** Must be created on a thread with a looper (the main thread). */
	public GPSTracker(Context context, GPSTrackerImplementation implementation) {
		mContext = context;
		mImplementation = implementation;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location last = null;
		// GPS comes first, so its last known location wins over the network's when both have one.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (mLocationManager.isProviderEnabled(provider)) {
				mCanGetLocation = true;
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
				if (last == null) {
					last = mLocationManager.getLastKnownLocation(provider);
				}
			}
		}

		if (last != null) {
			final Location known = last;
			// Posting, rather than calling, lets the constructor return before the first report,
			// even when it runs on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onLocationChanged(known);
				}
			});
		}
	}

	/** True when a location provider is on. */
	public boolean canGetLocation() {
		return mCanGetLocation;
	}

	/** Stops the updates; no more fixes are reported. */
	public void stopUsingGPS() {
		// The flag also drops the posted last known location and any fix already queued when this
		// is called.
		mStopped = true;
		mLocationManager.removeUpdates(this);
	}

	/** Offers to open the location settings. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("GPS desactivado")
				.setMessage("La ubicación no está activada. ¿Desea ir a la configuración?")
				.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes that arrive after stopUsingGPS are dropped here.
		if (!mStopped) {
			mImplementation.onLocationChange(this, location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
