/*
 * Holds one point of a line's route, read from JSON: a coordinate pair, a direction, an order
 * number and an id. The single-object factory reads all five keys or returns null. The array
 * factory calls it for each element and drops elements that are not objects or that fail to parse,
 * so the list keeps input order but may be shorter than the array.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineDetail {
    private double latitude;
    private double longitude;
    private String direction;
    private int sequenceNo;
    private String id;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDirection() {
        return direction;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public String getId() {
        return id;
    }

    public LineDetail() {
    }
    /**
     * All five keys are required. A missing key or a value of the wrong type prints the trace and
     * returns null, never a partly filled object.
     */
    public static LineDetail fromJson(JSONObject jsonObject) {
        LineDetail b = new LineDetail();

        try {
            b.latitude = jsonObject.getDouble("latitude");
            b.longitude = jsonObject.getDouble("longitude");
            b.direction = jsonObject.getString("direction");
            b.sequenceNo = jsonObject.getInt("sequenceNo");
            b.id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return b;
    }
    public static ArrayList<LineDetail> fromJson(JSONArray jsonObjects) {
        // The capacity is set to the input length, though skipped elements can leave the list
        // shorter, and an empty array gives an empty list.
        ArrayList<LineDetail> lineDetails = new ArrayList<LineDetail>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            LineDetail lineDetail = LineDetail.fromJson(jsonObject);
            if (lineDetail != null) {
                lineDetails.add(lineDetail);
            }
        }
        return lineDetails;
    }
}
