/*
 * Wraps one search result that is either a bus stop or a bus line. The type key chooses which, and
 * the matching payload is parsed from the node key. Only one of busStop and busLine is set for
 * each node, and the other stays null. The array factory parses each element and keeps the
 * non-null results in order.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNode {
    private String type;
    private BusStop busStop;
    private BusLine busLine;

    public String getType() {
        return type;
    }

    public BusLine getBusLine() {
        return busLine;
    }

    public BusStop getBusStop() {
        return busStop;
    }

    public SearchNode() {
    }

    public static SearchNode fromJson(JSONObject jsonObject) {
        SearchNode b = new SearchNode();

        try {
            // Deserialize json into object fields
            b.type = jsonObject.getString("type");
            // The match is exact and case-sensitive. "BusStop" fills busStop, and any other type
            // string, such as "BusLine" or an unknown value, is parsed as a bus line. A missing
            // node key returns null for the whole result.
            if (b.type.equals("BusStop")){
                b.busStop=BusStop.fromJson(jsonObject.getJSONObject("node"));
            }else {
                b.busLine=BusLine.fromJson(jsonObject.getJSONObject("node"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Return new object
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<SearchNode> fromJson(JSONArray jsonObjects) {
        ArrayList<SearchNode> searchNodes = new ArrayList<SearchNode>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            SearchNode searchNode = SearchNode.fromJson(jsonObject);
            if (searchNode != null) {
                searchNodes.add(searchNode);
            }
        }
        return searchNodes;
    }
}
