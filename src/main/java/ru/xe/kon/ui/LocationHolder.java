/*
 * Callback contract for receiving an Android Location and refreshing location-dependent data.
 */
package ru.xe.kon.ui;

import android.location.Location;

public interface LocationHolder {

	void updateLocationData();
	void setLocation(Location location);
	
}
