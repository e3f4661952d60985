package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * City reference nested inside lines and stops, holding id, name and code.
 */
public class City {




        private String name;

        public String getName(){
            return  name;
        }

        private String code;
        public String getCode(){
            return  code;
        }
        private String id;
        public String getId(){
            return  id;
        }

        public City(){

        }

        // Decodes business json into business model objects
        public static City fromJson(JSONObject jsonObject) {
            // id, name and code are all required. Any missing key returns null, and callers then
            // store that null as their city.
            City b = new City();
            try {
                // Deserialize json into object fields
                b.id = jsonObject.getString("id");
                b.name = jsonObject.getString("name");
                b.code = jsonObject.getString("code");

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return b;
        }

        // Factory method to convert an array of JSON objects into a list of objects
        public static ArrayList<City> fromJson(JSONArray jsonObjects) {
            // Entries that are not objects, or that fail to parse, are skipped. Order is kept, and
            // an empty array gives an empty list.
            ArrayList<City> cities = new ArrayList<City>(jsonObjects.length());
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

                City city = City.fromJson(jsonObject);
                if (city != null) {
                    cities.add(city);
                }
            }

            return cities;
        }
    }
