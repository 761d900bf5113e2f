package com.fennenia.live.utils;

import com.google.android.gms.maps.model.Marker;

/**
 * A live report's marker on the map and the report it shows.
 */
public class MarkerDataObject {

    /**
     * A handle to the marker on the map, so changes made through it show on the map.
     */
    private Marker marker;
    private int reportId;

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }
}
