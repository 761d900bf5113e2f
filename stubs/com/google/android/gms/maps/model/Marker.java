// Stand-in for the Google Maps SDK (Google Play services): a marker on its map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    /**
     * Title and snippet are fixed at creation here, while the SDK's Marker also has setTitle and
     * setSnippet.
     */
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private float rotation;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public int getIconResource() { return icon == null ? 0 : icon.resourceId; }

    public void remove() {
        map.remove(this);
    }
}
