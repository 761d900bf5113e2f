package com.fennenia.live.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else from the network provider.
 */
public class GPSTracker {

    /**
     * Fetched once and reused for every reading.
     */
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * No permission check is made here. Without the location permission, getLastKnownLocation
     * throws SecurityException, which the catch turns into "no fix".
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network provider is asked only when GPS has no last fix.
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    /** 0.0 when there is no fix. */
    public double getLatitude() {
        // Each getter asks again, so a latitude and a longitude read one after the other can come
        // from two different fixes.
        Location location = getLocation();
        return location == null ? 0.0 : location.getLatitude();
    }

    /** 0.0 when there is no fix. */
    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0.0 : location.getLongitude();
    }
}
