/*
 * Describes one transit line: code, name, description, type, ring, journey duration, a list of
 * direction strings, its City, icon type and id. fromJson decodes one object, including the nested
 * city and the direction array, and the array form applies it per element while dropping failures.
 * Two lines are equal when their codes match, and the hash is built from the same code.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLine {


    private String code;


    private String description;


    private int journeyDuration;
    private String name;
    private int ring;
    /**
     * Created empty with the object, so fromJson can append to it; an empty directions array
     * leaves an empty list rather than null.
     */
    private List<String> directions = new ArrayList<String>();

    private City city;
    private String iconType;
    private String id;
    private String type;

    public BusLine(){

    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getJourneyDuration() {
        return journeyDuration;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getRing() {
        return ring;
    }

    /**
     * Returns the internal list itself, so changes a caller makes are seen by this line.
     */
    public List<String> getDirections() {
        return directions;
    }

    public City getCity() {
        return city;
    }

    public String getIconType() {
        return iconType;
    }

    public String getId() {
        return id;
    }

    // Decodes business json into business model objects
    public static BusLine fromJson(JSONObject jsonObject) {
        BusLine b = new BusLine();
        try {
            // Deserialize json into object fields
            b.code = jsonObject.getString("code");
            b.description = jsonObject.getString("description");
            try {
                // journeyDuration is optional and defaults to 0; every other key, including "city"
                // and "directions", is required.
                b.journeyDuration = jsonObject.getInt("journeyDuration");
            } catch (JSONException e) {
                b.journeyDuration = 0;
            }
            b.name = jsonObject.getString("name");
            b.type = jsonObject.getString("type");
            b.ring = jsonObject.getInt("ring");

            JSONArray jsonArray  = jsonObject.getJSONArray("directions");

            for (int i=0; i < jsonArray.length(); i++)
            {
                b.directions.add(jsonArray.getString(i));

            }


            // City.fromJson returns null rather than throwing on a bad city object, so the line
            // can still be built with a null city.
            b.city = City.fromJson(jsonObject.getJSONObject("city"));
            b.iconType = jsonObject.getString("iconType");

            b.id = jsonObject.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<BusLine> fromJson(JSONArray jsonObjects) {
        ArrayList<BusLine> busLines = new ArrayList<BusLine>(jsonObjects.length());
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

            BusLine busLine = BusLine.fromJson(jsonObject);
            if (busLine != null) {
                busLines.add(busLine);
            }
        }

        return busLines;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || o.getClass() != getClass()) {
            return false;
        } else {
            BusLine other = (BusLine) o;
            // Only the code decides equality, so lines with the same code count as equal; hashCode
            // adds 21 to the code's hash, keeping the two consistent.
            return this.code.equals(other.getCode());
        }
    }

    @Override
    public int hashCode() {
        return  21+this.code.hashCode();
    }
}
