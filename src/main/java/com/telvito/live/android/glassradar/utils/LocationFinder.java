/*
 * Gets a single location fix from the device's GPS and network providers and reports it through a
 * LocationResultListener. getLocation checks which providers are on, registers a listener with
 * each enabled one and starts a ten-second timeout. The first fix from either provider goes to
 * gotLocation once, and then updates for both are removed. If the timeout runs out with no fix,
 * gotLocation receives null. When no provider is on or permission is refused, providerNotAvailable
 * is called and getLocation returns false.
 */
package com.telvito.live.android.glassradar.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.telvito.live.android.glassradar.GlassRadarApp;
import com.valnerix.AndroidLog;

public class LocationFinder {
    private static final String TAG = LocationFinder.class.getSimpleName();
    private static final String NETWORK_LOCATION_PROVIDER = "network";
    private static final String GPS_LOCATION_PROVIDER = "gps";

    /**
     * gotLocation receives null on timeout. providerNotAvailable comes from getLocation failures
     * or from a provider switching off while listening.
     */
    public static abstract class LocationResultListener {
        public abstract void gotLocation(Location location);

        public abstract void retrievingLocation();

        public abstract void providerNotAvailable();
    }

    /**
     * Static, so it is fetched lazily once and shared by every instance.
     */
    private static LocationManager locationManager = null;
    private LocationResultListener locationResultListener = null;
    private Location location = null;
    private boolean isNetworkLocationProviderEnabled = false;
    private boolean isGpsLocationProviderEnabled = false;
    /**
     * Minimum time between updates in milliseconds. With zero here and a zero minimum distance,
     * providers may report as often as they can.
     */
    private final long LOCATION_UPDATE_DURATION = 0L;
    private Handler handler;

    private Runnable runnable;
    /**
     * Set by the first reported fix and cleared by getLocation. Each request therefore reports at
     * most one fix, even though both providers and the timeout can call locationFound.
     */
    private boolean isLocationFound = false;

    /**
     * new Handler() binds to the constructing thread's Looper, so the timeout runs on that thread
     * and the thread needs a Looper.
     */
    public LocationFinder() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // A stored fix goes through locationFound, whose flag stops a second report. With
                // no fix, updates stop and the listener gets null.
                if (location != null) {
                    locationFound();
                } else {
                    removeUpdates();

                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }

                    locationResultListener.gotLocation(null);
                }
            }
        };
    }

    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationFinder.this.location = location;
            locationFound();
        }

        @Override
        public void onProviderDisabled(String provider) {
            // The network provider switching off only notifies; its updates stay registered.
            locationResultListener.providerNotAvailable();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            LocationFinder.this.location = location;
            locationFound();
        }

        public void onProviderDisabled(String provider) {
            // Removes both providers' updates before notifying, but the pending timeout stays
            // posted and still runs later.
            removeUpdates();

            locationResultListener.providerNotAvailable();
        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * The given listener replaces any earlier one. Returns true only when at least one provider is
     * enabled and registration succeeded; every false return comes after providerNotAvailable.
     */
    public boolean getLocation(LocationResultListener locationResultListener) {
        this.locationResultListener = locationResultListener;
        if (locationManager == null) {
            locationManager = (LocationManager) GlassRadarApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        }

        boolean isProviderEnable = false;

        try {
            if (locationManager != null) {
                isNetworkLocationProviderEnabled = locationManager.isProviderEnabled(NETWORK_LOCATION_PROVIDER);
                isGpsLocationProviderEnabled = locationManager.isProviderEnabled(GPS_LOCATION_PROVIDER);
            }
        } catch (SecurityException se) {
            AndroidLog.printStackTrace(TAG, se);
            locationResultListener.providerNotAvailable();

            return false;

        } catch (IllegalArgumentException iae) {
            AndroidLog.printStackTrace(TAG, iae);
            locationResultListener.providerNotAvailable();

            return false;
        }

        if (!isNetworkLocationProviderEnabled && !isGpsLocationProviderEnabled) {
            locationResultListener.providerNotAvailable();

            return false;

        } else {
            isProviderEnable = true;

            if (locationManager != null) {
                // Clearing the previous fix and the flag lets a repeated call report a new
                // location.
                location = null;
                isLocationFound = false;

                // Request updates from every enabled provider.
                try {
                    if (isGpsLocationProviderEnabled) {
                        locationManager.requestLocationUpdates(GPS_LOCATION_PROVIDER, LOCATION_UPDATE_DURATION, 0, gpsLocationListener);
                    }

                    if (isNetworkLocationProviderEnabled) {
                        locationManager.requestLocationUpdates(NETWORK_LOCATION_PROVIDER, LOCATION_UPDATE_DURATION, 0, networkLocationListener);
                    }
                } catch (SecurityException se) {
                    AndroidLog.printStackTrace(TAG, se);
                    // If a registration is refused, any registration already made is undone as
                    // well.
                    removeUpdates();
                    locationResultListener.providerNotAvailable();

                    return false;
                }

                // after 10 seconds; a timeout still pending from an earlier call is replaced
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
            }
        }

        return isProviderEnable;
    }

    /**
     * Unregisters both listeners, whichever were registered, and leaves the timeout posted.
     */
    public void removeUpdates() {
        if (locationManager != null) {
            if (networkLocationListener != null) {
                locationManager.removeUpdates(networkLocationListener);
            }
            if (gpsLocationListener != null) {
                locationManager.removeUpdates(gpsLocationListener);
            }
        }
    }

    /**
     * Called by both provider listeners and by the timeout. Updates are removed even when nothing
     * is reported, so the first fix ends listening on both providers.
     */
    private void locationFound() {
        if (locationResultListener != null) {
            if (location != null) {
                if (!isLocationFound) {
                    isLocationFound = true;
                    locationResultListener.gotLocation(location);
                }

            } else {
                locationResultListener.gotLocation(null);
            }
        }
        removeUpdates();
    }

    /**
     * Stops updates only. A pending timeout still fires, and it calls gotLocation with null if no
     * fix arrived.
     */
    public void stopLocating() {
        removeUpdates();
    }
}
