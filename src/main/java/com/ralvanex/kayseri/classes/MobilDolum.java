/*
 * Holds a map point read from JSON: its coordinates, a company, an icon and a kiosk flag, all
 * exposed through getters. The object factory fills these from the keys Lat, Lng, firma, icon and
 * kiosk, and returns null if any of them is missing. The array factory applies it to every element
 * and keeps only the successful results, in input order.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilDolum {
    private String adres;

    /**
     * Kept as a string exactly as the JSON gives it, so it has to be parsed before use as a
     * number. Lng is handled the same way.
     */
    private String Lat;

    private String Lng;

    private String SertifakiliMi;

    private String sil;

    private String verigiristarihi;

    private int id;

    private String aktifpasif;

    private String firma;

    private String icon;

    private boolean kiosk;

    public String getLat() {
        return Lat;
    }

    public String getLng() {
        return Lng;
    }

    public String getFirma() {
        return firma;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getKiosk() {
        return kiosk;
    }

    public MobilDolum() {
    }

    public static MobilDolum fromJson(JSONObject jsonObject) {
        MobilDolum b = new MobilDolum();

        try {
            // Deserialize json into object fields
            b.Lat = jsonObject.getString("Lat");
            b.Lng = jsonObject.getString("Lng");
            b.firma = jsonObject.getString("firma");
            b.icon = jsonObject.getString("icon");
            // kiosk is read last. If it fails, the fields already read are discarded too, because
            // the catch returns null instead of the object.
            b.kiosk = jsonObject.getBoolean("kiosk");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Return new object
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<MobilDolum> fromJson(JSONArray jsonObjects) {
        // Elements that are not objects and elements that fail to parse are both skipped, so the
        // list can be shorter than the array.
        ArrayList<MobilDolum> mobilDolumList = new ArrayList<MobilDolum>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            MobilDolum mobilDolum = MobilDolum.fromJson(jsonObject);
            if (mobilDolum != null) {
                mobilDolumList.add(mobilDolum);
            }
        }
        return mobilDolumList;
    }
}
