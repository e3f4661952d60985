/*
 * Describes one bus expected at a stop, parsed from JSON: its line, door number, formatted plate,
 * time to the stop, raw properties and a few integer fields. The object factory splits doorNo on a
 * hyphen into a door number and a plate, then reformats the plate with spaces. It accepts the time
 * either as a number or as an hours:minutes:seconds string. A missing required key or an
 * unparseable time makes it return null, and the array factory drops such elements while keeping
 * the rest in order.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartStop {
    private String dataType;
    private BusLine line;
    private String doorNo;
    private String plaka;
    private double timeToStop;
    private JSONArray properties;
    private int guessType;
    private int ringLine;
    private String busLineDirection;

    public String getDataType() {
        return dataType;
    }

    public BusLine getBusLine() {
        return line;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public double getTimeToStop() {
        return timeToStop;
    }

    public String getPlaka() {
        return plaka;
    }

    public JSONArray getProperties() {
        return properties;
    }

    public int getGuessType() {
        return guessType;
    }

    public int getRingLine() {
        return ringLine;
    }

    public String getBusLineDirection() {
        return busLineDirection;
    }

    public SmartStop() {
    }

    public static SmartStop fromJson(JSONObject jsonObject) {
        SmartStop b = new SmartStop();

        try {
            b.dataType = jsonObject.getString("dataType");
            b.line = BusLine.fromJson(jsonObject.getJSONObject("line"));
            b.doorNo = jsonObject.getString("doorNo");

            // The text before the first hyphen becomes the door number, and the text after it
            // feeds the plate. For example, "12-38AB456" gives the door "12". Text after a second
            // hyphen is ignored.
            String[] splitDoor = b.doorNo.split("-");
            try {
                b.doorNo = splitDoor[0];
            } catch (Exception e) {
                // Reached when doorNo is made only of hyphens, because split then returns an empty
                // array.
                b.doorNo = "";
            }
            try {
                // Split the plate into its leading digits, letters and trailing digits
                boolean beforeLetters = true;
                int digitStart = 0;
                int letterStart = 0;
                // letterStart marks the first letter and digitStart the first digit after it. For
                // "38AB456": letterStart 2, digitStart 4, so plaka is "38 AB 456".
                for (int i = 0; i < splitDoor[1].length(); i++) {
                    if (beforeLetters == true) {
                        if ((Character.isAlphabetic(splitDoor[1].charAt(i)) == true)) {
                            beforeLetters = false;
                            letterStart = i;
                        }
                    } else {
                        if (Character.isDigit(splitDoor[1].charAt(i)) == true) {
                            digitStart = i;
                            break;
                        }
                    }

                }
                // With no letter, or with leading letters and no digit after them, both indexes
                // stay 0 and the result is two spaces before the whole text. If the letters start
                // later and no digit follows, substring(letterStart, 0) throws and the plate
                // becomes empty.
                b.plaka = splitDoor[1].substring(0, letterStart) + " " + splitDoor[1].substring(letterStart, digitStart) + " " + splitDoor[1].substring(digitStart, splitDoor[1].length());
            } catch (Exception e) {
                // Also covers a doorNo with no hyphen, where splitDoor has no second element.
                b.plaka = "";
            }

            try {
                b.timeToStop = jsonObject.getDouble("timeToStop");
            } catch (Exception e) {
                // A missing key here, or a string without three numeric parts, ends in null
                // through the outer catch, and the list skips the item.
                String time = jsonObject.getString("timeToStop");
                // For example, "01:02:03" becomes 1*3600 + 2*60 + 3 = 3723 seconds.
                b.timeToStop = Double.parseDouble(time.split(":")[0]) * 60 * 60 + Double.parseDouble(time.split(":")[1]) * 60 + Double.parseDouble(time.split(":")[2]);
            }

            // These four keys are required after the time. A missing one returns null even though
            // the earlier fields were already read.
            b.properties = jsonObject.getJSONArray("properties");
            b.guessType = jsonObject.getInt("guessType");
            b.ringLine = jsonObject.getInt("ringLine");
            b.busLineDirection = jsonObject.getString("busLineDirection");
        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

        return b;
    }

    public static ArrayList<SmartStop> fromJson(JSONArray jsonObjects) {
        ArrayList<SmartStop> smartStops = new ArrayList<SmartStop>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            SmartStop smartStop = SmartStop.fromJson(jsonObject);
            if (smartStop != null) {
                smartStops.add(smartStop);
            }
        }
        return smartStops;
    }
}
