/*
 * setRecordLocation turns updates on and off. Starting asks each of GPS and network for updates
 * every second and passes its last known fix through the same listener. Stopping removes the
 * updates and forgets the fix. The listener keeps one current fix and passes it on to the optional
 * Listener, and getLocation returns it only while recording. A provider that is missing or not
 * permitted is logged and skipped, so the other one can still deliver fixes.
 */
package com.common.android.camera.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the device location (GPS and network) while recording is on, for the photos' and
 * videos' location; the newest fix is handed to the listener, when one is given.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface Listener {
        void onLocationChanged(Location location);
    }

    private final Context context;
    private final Listener listener;
    private LocationManager locationManager;
    private boolean recordLocation;
    private Location location;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            // A fix at exactly 0,0 counts as no fix: it is dropped and the Listener is not called.
            if (newLocation.getLatitude() == 0 && newLocation.getLongitude() == 0) {
                return;
            }
            // A GPS fix is kept over a network one that is not newer.
            if (location == null || !LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    || LocationManager.GPS_PROVIDER.equals(newLocation.getProvider())
                    || newLocation.getTime() > location.getTime()) {
                // Example: while a GPS fix at time 1000 is held, a network fix at 900 is ignored
                // but one at 1100 replaces it; a new GPS fix always replaces the held fix.
                location = newLocation;
            }
            // The Listener gets the held fix, which may be the older GPS fix rather than the one
            // that just arrived.
            if (listener != null) {
                listener.onLocationChanged(location);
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
    };

    public LocationHelper(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void setRecordLocation(boolean recordLocation) {
        // Repeating the current value does nothing, so updates are never requested twice or
        // removed twice.
        if (this.recordLocation == recordLocation) {
            return;
        }
        this.recordLocation = recordLocation;
        if (recordLocation) {
            startReceivingLocationUpdates();
        } else {
            stopReceivingLocationUpdates();
        }
    }

    /** The newest fix while recording, or null. */
    public Location getLocation() {
        return recordLocation ? location : null;
    }

    private void startReceivingLocationUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        for (String provider : PROVIDERS) {
            try {
                // Updates come at most once per second, with no minimum distance moved.
                locationManager.requestLocationUpdates(provider, 1000, 0F, locationListener);
                // Passing the last known fix through the same listener gives a location right
                // away, under the same filtering as live fixes.
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    locationListener.onLocationChanged(last);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A SecurityException comes when location permission is missing, and an
                // IllegalArgumentException when the device has no such provider; either way the
                // loop goes on to the next provider.
                Log.i(TAG, "no location from " + provider + ": " + e.getMessage());
            }
        }
    }

    private void stopReceivingLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Clearing the fix means the next start does not begin from an old place.
        location = null;
    }
}
