/*
 * Holds one vehicle's live details: location, type, direction text, door number, image URL,
 * elapsed time and icon type. fromJson decodes one object, and the array form runs it over each
 * element, skipping non-objects and failed decodes.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bus {



        private Location location;
        private String type;
        private String directionDescription;
        private String doorNo;
        private String imgUrl;
        private double elapsedTime;
        private String iconType;

        public Bus() {

        }
        public Location getLocation(){
            return location;
        }
        public String getType(){
            return type;
        }
        public String getDirectionDescription(){
            return directionDescription;
        }

        public String getDoorNo(){
            return doorNo;
        }

        public String getImgUrl(){
        return imgUrl;
    }

        public double getElapsedTime(){
        return elapsedTime;
        }

        public String getIconType(){
        return iconType;
        }

        // Decodes business json into business model objects
        public static Bus fromJson(JSONObject jsonObject) {
        Bus b = new Bus();
        try {
            // Deserialize json into object fields
            b.location = Location.fromJson(jsonObject.getJSONObject("busLocation"));
            b.type = jsonObject.getString("type");
            b.directionDescription = jsonObject.getString("directionDescription");
            b.doorNo = jsonObject.getString("doorNo");
            b.imgUrl = jsonObject.getString("imgUrl");
            try {
                // elapsedTime is the only optional field: an absent or non-numeric value becomes 0
                // instead of failing the bus.
                b.elapsedTime = jsonObject.getDouble("elapsedTime");
            } catch (JSONException e) {
                b.elapsedTime = 0;
            }
            // iconType is read last, but it is still required; if it is absent, the fields already
            // filled are discarded along with the object.
            b.iconType = jsonObject.getString("iconType");

        } catch (JSONException e) {
        e.printStackTrace();
        return null;
        }
        return b;
        }

        // Factory method to convert an array of JSON objects into a list of objects
        public static ArrayList<Bus> fromJson(JSONArray jsonObjects) {
            // Capacity is preset to the array length, but elements that fail are left out, so the
            // list may be shorter; an empty array gives an empty list.
            ArrayList<Bus> buses = new ArrayList<Bus>(jsonObjects.length());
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

            Bus bus = Bus.fromJson(jsonObject);
            if (bus != null) {
                buses.add(bus);
            }
        }

            return buses;
        }

    }
