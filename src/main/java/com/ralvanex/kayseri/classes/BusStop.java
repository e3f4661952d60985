/*
 * Describes one stop: code, country or county text, name, type, direction text, icon type, City,
 * an int firstStop, coordinates and id. fromJson decodes one object, and the array form applies it
 * per element, dropping non-objects and failed decodes. Equality and hashing use only the stop
 * code, which is also what SmartStopAdapter sends as "DurakID".
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStop {


    /**
     * equals and hashCode both dereference this code directly.
     */
    private String code;

    private String country;


    private String name;


    private String type;
    private String directionDescription;
    private String iconType;

    private City city;
    private int firstStop;
    private double latitude;
    private double longitude;
    private String id;



    public BusStop(){

    }

    public City getCity(){
        return city;
    }
    public String getCode(){
        return code;
    }

    public String getCountry(){
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType(){
        return type;
    }

    public int getFirstStop(){
        return firstStop;
    }

    public String getName(){
        return name;
    }


    public String getDirectionDescription(){
        return directionDescription;
    }

    public String getIconType(){
        return iconType;
    }

    public String getId(){
        return id;
    }

    // Decodes business json into business model objects
    public static BusStop fromJson(JSONObject jsonObject) {
        BusStop b = new BusStop();
        try {
            // Deserialize json into object fields
            b.city = City.fromJson(jsonObject.getJSONObject("city"));
            b.code = jsonObject.getString("code");

            // "county" is tried first and "country" only when it is absent. If both are absent,
            // the second getString throws and the outer catch returns null for the whole stop.
            try {
                b.country = jsonObject.getString("county");
            } catch (JSONException e) {
                b.country = jsonObject.getString("country");
            }

            // If latitude or longitude is absent or non-numeric, the stop is null rather than
            // defaulting to 0.
            b.latitude = jsonObject.getDouble("latitude");
            b.longitude = jsonObject.getDouble("longitude");
            b.name = jsonObject.getString("name");
            b.type = jsonObject.getString("type");


            b.iconType = jsonObject.getString("iconType");
            b.directionDescription = jsonObject.getString("directionDescription");
            b.firstStop = jsonObject.getInt("firstStop");
            b.id = jsonObject.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<BusStop> fromJson(JSONArray jsonObjects) {
        // Elements that are not objects or fail to decode are skipped.
        ArrayList<BusStop> busStops = new ArrayList<BusStop>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            BusStop busStop = BusStop.fromJson(jsonObject);
            if (busStop != null) {
                busStops.add(busStop);
            }
        }

        return busStops;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || o.getClass() != getClass()) {
            return false;
        } else {
            BusStop other = (BusStop) o;
            return this.code.equals(other.getCode());
        }
    }

    @Override
    public int hashCode() {
        return  21+this.code.hashCode();
    }
}
