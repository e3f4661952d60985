/*
 * Represents one timetable entry of a line, read from JSON: day type, direction, time, public-bus
 * flag, mark code and id. The object factory reads the six keys or returns null. The array factory
 * runs it over each element and keeps only the results that parsed, in input order.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineSchedule {
    private String dayType;
    private String direction;
    private String time;
    private boolean isPublicBus;
    private String markCode;
    private String id;

    public String getDayType() {
        return dayType;
    }

    public String getDirection() {
        return direction;
    }

    public String getTime() {
        return time;
    }

    public boolean getIsPublicBus() {
        return isPublicBus;
    }

    public String getMarkCode() {
        return markCode;
    }

    public String getId() {
        return id;
    }

    public LineSchedule() {
    }
    /**
     * Time and day type are kept as the raw JSON strings, with no parsing or format check here.
     * Any one of the six keys missing makes the whole entry null.
     */
    public static LineSchedule fromJson(JSONObject jsonObject) {
        LineSchedule b = new LineSchedule();

        try {
            b.dayType = jsonObject.getString("dayType");
            b.direction = jsonObject.getString("direction");
            b.time = jsonObject.getString("time");
            b.isPublicBus = jsonObject.getBoolean("isPublicBus");
            b.markCode = jsonObject.getString("markCode");
            b.id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return b;
    }
    /**
     * An empty array gives an empty list. An element that is not a JSON object is printed and
     * skipped without stopping the loop, and entries that return null are left out.
     */
    public static ArrayList<LineSchedule> fromJson(JSONArray jsonObjects) {
        ArrayList<LineSchedule> lineSchedules = new ArrayList<LineSchedule>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            LineSchedule lineSchedule = LineSchedule.fromJson(jsonObject);
            if (lineSchedule != null) {
                lineSchedules.add(lineSchedule);
            }
        }
        return lineSchedules;
    }
}
