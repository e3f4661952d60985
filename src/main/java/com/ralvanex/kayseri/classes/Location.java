/*
 * Builds read-only latitude and longitude pairs from org.json data. The array overload passes each
 * element to the single-object parser and keeps only the ones that parse, so a bad entry shortens
 * the result instead of failing it.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle's position as parsed from JSON, read by Bus from its "busLocation" key.
 */
public class Location {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Location() {
    }

    /**
     * Both keys are required. A missing key or wrong type returns null.
     */
    public static Location fromJson(JSONObject jsonObject) {
        Location b = new Location();
        try {
            // getDouble also coerces numeric strings, so "38.7" parses. If longitude then fails,
            // returning null drops the half-filled object.
            b.latitude = jsonObject.getDouble("latitude");
            b.longitude = jsonObject.getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    public static ArrayList<Location> fromJson(JSONArray jsonObjects) {
        ArrayList<Location> locations = new ArrayList<Location>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                // Example: [{"latitude":1,"longitude":2}, 5, {"latitude":1}] yields one Location.
                // The 5 is not an object and is skipped here, and the third element lacks
                // longitude, so it comes back null.
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Location location = Location.fromJson(jsonObject);
            if (location != null) {
                locations.add(location);
            }
        }
        return locations;
    }
}
