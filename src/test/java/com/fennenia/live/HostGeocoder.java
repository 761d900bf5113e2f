/*
 * Serves Geocoder lookups under Robolectric from StandInServer.places(). getFromLocation ranks
 * every place by its distance to the asked position and turns the nearest maxResults into
 * Addresses. Each address gets one line per ", "-separated part of the place's vicinity, plus the
 * place's own coordinates. isPresent reports the service as available.
 */
package com.fennenia.live;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/**
 * The device's geocoding service, which Robolectric leaves to its host (robolectric.properties
 * installs it): a position's address is the vicinity of the nearest place of the stand-in's data.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
        JSONArray places = StandInServer.places();
        List<JSONObject> nearest = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            nearest.add(places.getJSONObject(i));
        }
        // Distance is taken in plain degrees with no scaling of longitude. For example, a place
        // 0.003 north and 0.003 east scores hypot(0.003, 0.003) ≈ 0.0042. A place lacking lat or
        // lng scores NaN, which Double.compare sorts last.
        nearest.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        List<Address> addresses = new ArrayList<>();
        // Math.min keeps subList in range when maxResults exceeds the number of places; maxResults
        // 0 gives an empty list.
        for (JSONObject place : nearest.subList(0, Math.min(maxResults, nearest.size()))) {
            Address address = new Address(Locale.getDefault());
            String[] lines = place.getString("vicinity").split(", ");
            for (int line = 0; line < lines.length; line++) {
                address.setAddressLine(line, lines[line]);
            }
            address.setLatitude(place.getDouble("lat"));
            address.setLongitude(place.getDouble("lng"));
            addresses.add(address);
        }
        return addresses;
    }

    private static double distance(JSONObject place, double latitude, double longitude) {
        return Math.hypot(place.optDouble("lat") - latitude, place.optDouble("lng") - longitude);
    }
}
