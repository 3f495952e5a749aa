/*
 * Location callback that stores each new fix in a LocationHolder and then asks it to refresh its
 * display; provider status changes are ignored.
 */
package ru.xe.kon.ui.CompassActivity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import ru.xe.kon.ui.LocationHolder;

/**
 * Hands each new location to its holder and has it refresh.
 */
public class CompassLocationListener implements LocationListener {
	private LocationHolder holder;

	public CompassLocationListener(LocationHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Store the fix first so that the refresh reads this fix and not the previous one.
		holder.setLocation(location);
		holder.updateLocationData();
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
