/*
 * Pairs a bus stop with its distance and a list of lines, built from JSON. The stop is parsed by
 * BusStop's factory from the busStop key, and the distance comes from the distance key. The array
 * factory repeats this for each element and keeps only the non-null results, in order.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestStopNode {
    private BusStop busStop;
    private double distance;
    private ArrayList<BusLine> busLines;

    public BusStop getBusStop() {
        return busStop;
    }

    public double getDistance() {
        return distance;
    }

    public ArrayList<BusLine> getBusLines() {
        return busLines;
    }

    public NearestStopNode() {
    }
    public static NearestStopNode fromJson(JSONObject jsonObject) {
        NearestStopNode b = new NearestStopNode();

        try {
            b.busStop = BusStop.fromJson(jsonObject.getJSONObject("busStop"));
            b.distance = jsonObject.getDouble("distance");
            // busLines is not read from the JSON and starts empty. getBusLines hands out this same
            // list, so anything added through the getter is held by the node.
            b.busLines=new ArrayList<>();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return b;
    }
    public static ArrayList<NearestStopNode> fromJson(JSONArray jsonObjects) {
        ArrayList<NearestStopNode> nearestStopNodes = new ArrayList<NearestStopNode>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            NearestStopNode nearestStopNode = NearestStopNode.fromJson(jsonObject);
            if (nearestStopNode != null) {
                nearestStopNodes.add(nearestStopNode);
            }
        }
        return nearestStopNodes;
    }
}
