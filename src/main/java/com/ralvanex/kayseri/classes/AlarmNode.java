/*
 * Holds one alarm setting: a line and stop, a Gun string, a direction, an int dkOnce, start and
 * end time strings, and an on/off flag. Nodes are built either empty and filled through the
 * setters, or from JSON by fromJson, whose array form decodes each element through the
 * single-object form. Equality and hashing ignore Gun, direction and the flag.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNode {



        private boolean enable;
        private BusLine busLine;
        private BusStop busStop;
        private String Gun;
        private String direction;
        private int dkOnce;
        private String BaslangicZaman;
        private String BitisZaman;




        public AlarmNode(){
        }

        public boolean getEnable() {
            return enable;
        }

        public BusLine getBusLine(){
            return busLine;
        }

        public BusStop getBusStop(){
            return busStop;
        }

        public String getGun() {
            return Gun;
        }

        public String getDirection(){
            return direction;
        }

        public int getdkOnce() {
            return dkOnce;
        }

        public String getBaslangicZaman() {
            return BaslangicZaman;
        }

        public String getBitisZaman() {
            return BitisZaman;
        }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setBusLine(BusLine busLine) {
        this.busLine = busLine;
    }

    public void setBusStop(BusStop busStop) {
        this.busStop = busStop;
    }

    public void setGun(String gun) {
        Gun = gun;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setdkOnce(int dkOnce) {
        this.dkOnce = dkOnce;
    }

    public void setBaslangicZaman(String baslangicZaman) {
        BaslangicZaman = baslangicZaman;
    }

    public void setBitisZaman(String bitisZaman) {
        BitisZaman = bitisZaman;
    }

    /**
     * Every key is required, and the key names match the field names exactly, including the
     * capitalised "Gun", "BaslangicZaman" and "BitisZaman"; one absent or mistyped key makes the
     * method return null. If the nested BusLine or BusStop decoder returns null without throwing,
     * that field stays null and the node is still returned.
     */
    public static AlarmNode fromJson(JSONObject jsonObject) {
        AlarmNode b = new AlarmNode();
        try {
            // Deserialize json into object fields

            b.busLine = BusLine.fromJson(jsonObject.getJSONObject("busLine"));
            b.busStop=BusStop.fromJson(jsonObject.getJSONObject("busStop"));
            b.Gun=jsonObject.getString("Gun");
            b.dkOnce=jsonObject.getInt("dkOnce");
            b.direction=jsonObject.getString("direction");
            b.BaslangicZaman=jsonObject.getString("BaslangicZaman");
            b.BitisZaman =jsonObject.getString("BitisZaman");
            b.enable=jsonObject.getBoolean("enable");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<AlarmNode> fromJson(JSONArray jsonObjects) {
        // Elements that are not objects, or that decode to null, are skipped, so the list can be
        // shorter than the array; an empty array gives an empty list.
        ArrayList<AlarmNode> alarmNodes = new ArrayList<AlarmNode>(jsonObjects.length());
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

            AlarmNode alarmNode = AlarmNode.fromJson(jsonObject);
            if (alarmNode != null) {
                alarmNodes.add(alarmNode);
            }
        }

        return alarmNodes;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || o.getClass() != getClass()) {
            return false;
        } else {
            AlarmNode other = (AlarmNode) o;
            // Compares line and stop by their own equals, which use their codes, then both time
            // strings and dkOnce. Two alarms that differ only in Gun or direction therefore count
            // as equal.
            return    (this.getBusLine().equals(other.getBusLine()) && this.getBusStop().equals(other.getBusStop())
                            && this.getBaslangicZaman().equals(other.getBaslangicZaman()
                )
                            && this.getBitisZaman().equals(other.getBitisZaman())
                    && this.getdkOnce() == other.getdkOnce()
                    );

        }
    }

    @Override
    public int hashCode() {
        // Hashing only the line stays consistent with equals, because equal alarms always have
        // equal lines.
        return  21+this.busLine.hashCode();
    }
}
