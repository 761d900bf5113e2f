/*
 * Holds one place from a nearby search as text fields plus the JSON types array as received,
 * filled through setters and read back through getters. Latitude and longitude are kept as
 * strings, so callers must parse them before any arithmetic.
 */
package com.fennenia.live.navigation.utils;

import org.json.JSONArray;

/**
 * One place of a nearby search: position, name, types, rating, vicinity and distance.
 */
public class PlaceDetailsModel {

    /**
     * Kept as text and never parsed here. A value that is not a number only fails where a caller
     * converts it.
     */
    private String latitude;
    private String longitude;
    private String icon;
    private String name;
    /**
     * The array passed in is stored itself, so later changes to it by the caller also show through
     * getTypesArray.
     */
    private JSONArray typesArray;
    /** A number as text, or "Not Available". */
    private String rating;
    private String vicinity;
    /** For example "1.53 km". */
    private String distance;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONArray getTypesArray() {
        return typesArray;
    }

    public void setTypesArray(JSONArray typesArray) {
        this.typesArray = typesArray;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
