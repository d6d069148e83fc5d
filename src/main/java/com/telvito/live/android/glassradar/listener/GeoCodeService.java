package com.telvito.live.android.glassradar.listener;

import android.location.Location;

/**
 * Receives the postcode found for the current location (null when none was found).
 */
public interface GeoCodeService {

	void onGeoCodeLoadCompleted(String postCode, Location currentLocation);
}
