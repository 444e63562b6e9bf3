package com.cyneza.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cyneza.connection.LocationIntentService;

/**
 * Asks the LocationManager for fixes from a provider. Each new fix is handed to
 * LocationIntentService, which reports the driver's position to the server.
 */
public class AppLocationService implements LocationListener {

	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
	private static final float MIN_DISTANCE_FOR_UPDATE = 10;

	private final Context context;
	private final LocationManager locationManager;

	public AppLocationService(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The provider's last known location, or null when the provider is off. */
	public Location getLocation(String provider) {
		if (!locationManager.isProviderEnabled(provider)) {
			return null;
		}
		locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE,
				MIN_DISTANCE_FOR_UPDATE, this);
		return locationManager.getLastKnownLocation(provider);
	}

	@Override
	public void onLocationChanged(Location location) {
		Intent intent = new Intent(context, LocationIntentService.class);
		intent.putExtra("com.google.android.location.LOCATION", location);
		context.startService(intent);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
