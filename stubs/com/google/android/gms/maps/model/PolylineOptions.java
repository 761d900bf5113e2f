// Stand-in for the Google Maps SDK (Google Play services): what a new polyline holds.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    /**
     * Width and color are ignored here, unlike the SDK.
     */
    public PolylineOptions width(float width) { return this; }
    public PolylineOptions color(int color) { return this; }
    public PolylineOptions add(LatLng point) { points.add(point); return this; }
}
