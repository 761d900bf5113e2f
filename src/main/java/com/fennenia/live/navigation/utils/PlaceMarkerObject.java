package com.fennenia.live.navigation.utils;

import com.google.android.gms.maps.model.Marker;

/**
 * A place's marker on the map and the icon it was given.
 */
public class PlaceMarkerObject {

    /**
     * A handle to the marker on the map, so changes made through it show on the map.
     */
    private Marker marker;
    private int markerType;

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setmarkerType(int markerType) {
        this.markerType = markerType;
    }
}
