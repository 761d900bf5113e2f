/*
 * Callback for a finished route check: match flags, chosen index, route count and geofence
 * location.
 */
package com.fennenia.live.navigation.utils;

import android.location.Location;

public interface PolyPointsListener {
	public void onTaskComplete(boolean isBestObtained, boolean isAllMatching, int selectedRouteIndex, int totalRoutes, Location geofenceLocation);

}
