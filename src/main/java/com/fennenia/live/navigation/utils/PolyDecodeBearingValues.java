package com.fennenia.live.navigation.utils;

/**
 * One decoded point of a route polyline and the bearing towards it; bearing 0 means none.
 */
public class PolyDecodeBearingValues {

    /**
     * Set only; this class has no getter for it.
     */
    private int id;
    private double latitude;
    private double longitude;
    /**
     * Stays 0, the "none" value, until a bearing is set.
     */
    private int bearing = 0;

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }
}
