/*
 * Describes one manoeuvre point on a route: its id, position, distance, the bearing a heading is
 * checked against, and whether it is a roundabout. The alreadyTrigger flag records that the point
 * has fired, so later fixes can skip it. Fields start at their Java defaults, so a new bean has
 * bearing 0 (no heading check) and has not yet triggered.
 */
package com.fennenia.live.utils;

/**
 * A route step's start, where the next manoeuvre is announced.
 */
public class ActionPointBean {

    private int id;
    private double latitude;
    private double longitude;
    private int bearing;
    private int distance;
    private boolean roundPoint;
    /**
     * Starts false. Once set, it stays true until setAlreadyTrigger(false) is called.
     */
    private boolean alreadyTrigger;

    public int getId() {
        return id;
    }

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

    /** 0 means no heading check. */
    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isRoundPoint() {
        return roundPoint;
    }

    public void setRoundPoint(boolean roundPoint) {
        this.roundPoint = roundPoint;
    }

    public boolean isAlreadyTrigger() {
        return alreadyTrigger;
    }

    public void setAlreadyTrigger(boolean alreadyTrigger) {
        this.alreadyTrigger = alreadyTrigger;
    }
}
