/*
 * Carries one camera or live report near the device. The alert engine and the map fill it through
 * setters and read it through getters. record_id and isActive have setters only, so they can be
 * stored but not read back through this class. distance holds metres as they were when set, so it
 * goes stale as the device moves unless it is set again.
 */
package com.fennenia.live.utils;

/**
 * One camera or live report near the device, as the alert engine and the map read it.
 */
public class StaticDataTypeCollection {

    private int record_id;
    /**
     * Heading in degrees that the record faces. The alert tests store 90 for a camera facing east
     * and check it against the driver's bearing.
     */
    private int direction;
    private int isActive;
    private double latitude;
    private double longitude;
    private int report_id;
    /**
     * The speed shown with an alert. The tests store 50, and the alert dialog shows "50".
     */
    private float speed;
    /**
     * Camera or report type. In the tests 3 is a seat belt camera, 5 a fixed radar, 40 a radar
     * report and 42 an accident.
     */
    private int type_id;
    private String description;
    private String createdDate;
    private boolean live;
    /** Metres from the device. */
    private int distance;

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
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

    public int getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
