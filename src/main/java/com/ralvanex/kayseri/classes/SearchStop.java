/*
 * Combines a stop with the buses listed for it and a raw properties array, all read from one JSON
 * object. The object factory needs the keys stop, buses and properties, and returns null if any of
 * them is absent. The array factory applies it to each element and keeps the successes in input
 * order.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStop {
    private BusStop busStop;
    private ArrayList<Bus> buses;
    private JSONArray properties;

    public BusStop getBusStop() {
        return busStop;
    }

    public ArrayList<Bus> getBuses() {
        return buses;
    }

    public JSONArray getProperties() {
        return properties;
    }

    public SearchStop() {
    }
    public static SearchStop fromJson(JSONObject jsonObject) {
        SearchStop b = new SearchStop();

        try {
            b.busStop = BusStop.fromJson(jsonObject.getJSONObject("stop"));
            b.buses = Bus.fromJson(jsonObject.getJSONArray("buses"));
            // properties is stored as the JSONArray itself, with no conversion. getProperties
            // returns that same array, so changes made through it are seen by this object.
            b.properties=jsonObject.getJSONArray("properties");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return b;
    }

    public static ArrayList<SearchStop> fromJson(JSONArray jsonObjects) {
        ArrayList<SearchStop> searchStops = new ArrayList<SearchStop>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            SearchStop searchStop = SearchStop.fromJson(jsonObject);
            if (searchStop != null) {
                searchStops.add(searchStop);
            }
        }
        return searchStops;
    }
}
