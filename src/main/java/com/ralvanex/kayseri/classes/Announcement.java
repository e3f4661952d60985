/*
 * Holds one announcement: Turkish and English titles and mobile bodies, a link, and two dates kept
 * both as raw text and as parsed Date values. fromJson reads the strings and parses the dates with
 * a per-instance SimpleDateFormat; the array form decodes each element and drops failures.
 * compareTo orders by the parsed mobilyayintarihi date, newest first, which AnnouncementSorter
 * relies on. Equality and hashing use only the Turkish title.
 */
package com.ralvanex.kayseri.classes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement implements Comparable<Announcement> {

        private String baslik_tr;
        private String baslik_en;
        private String mobil_icerik_tr;
        private String mobil_icerik_en;

        private String yayindankaldirilmatarihi;
        private java.util.Date yayindankaldirilmatarihiDate;

        private String mobilyayintarihi;
        private java.util.Date mobilyayintarihiDate;
        private String DuyuruLink;

        public Announcement(){

        }

        /**
         * Double quotes in the pattern are literal characters, so the date text must itself start
         * and end with a quote around the yyyy-MM-dd HH:mm:ss part, or parsing fails. Each
         * instance creates its own formatter.
         */
        private SimpleDateFormat format = new SimpleDateFormat("\"yyyy-MM-dd HH:mm:ss\"");

        public Date getyayindankaldirilmatarihiDate(){
            return yayindankaldirilmatarihiDate;
        }

        public Date getmobilyayintarihiDate(){
            return mobilyayintarihiDate;
        }

        public String getmobil_icerik_tr() {
            return mobil_icerik_tr;
        }

        public String getmobil_icerik_en() {
            return mobil_icerik_en;
        }

        public String getbaslik_tr() {
            return baslik_tr;
        }

        public String getbaslik_en() {
            return baslik_en;
        }

        public String getyayindankaldirilmatarihi() {
            return yayindankaldirilmatarihi;
        }

        public String getmobilyayintarihi() {
            return mobilyayintarihi;
        }



        public String getDuyuruLink(){
            return DuyuruLink;

        }

        public static Announcement fromJson(JSONObject jsonObject) {
            Announcement b = new Announcement();

            try {
                // Deserialize json into object fields
                b.baslik_tr = jsonObject.getString("baslik_tr");
                b.baslik_en = jsonObject.getString("baslik_en");
                try {
                    // An absent body falls back to a single space rather than null.
                    b.mobil_icerik_tr = jsonObject.getString("mobil_icerik_tr");
                }catch (Exception e){
                    b.mobil_icerik_tr=" ";
                }
                try {
                    b.mobil_icerik_en = jsonObject.getString("mobil_icerik_en");
                }catch (Exception e){
                    b.mobil_icerik_en=" ";
                }


                b.yayindankaldirilmatarihi = jsonObject.getString("yayindankaldirilmatarihi");

                try {
                    // A withdrawal date that fails to parse is swallowed, leaving
                    // yayindankaldirilmatarihiDate null while the raw string is kept.
                    b.yayindankaldirilmatarihiDate = b.format.parse(b.yayindankaldirilmatarihi);
                }catch (Exception e){

                }

                b.mobilyayintarihi = jsonObject.getString("mobilyayintarihi");

                try {
                    b.yayindankaldirilmatarihiDate = b.format.parse(b.yayindankaldirilmatarihi);
                }catch (Exception e){

                }
                // This parse is unguarded, so an unparseable mobilyayintarihi reaches the outer
                // catch and nulls the whole announcement. As a result, every announcement fromJson
                // returns has the non-null date that compareTo needs.
                b.mobilyayintarihiDate = b.format.parse(b.mobilyayintarihi);
                b.DuyuruLink=jsonObject.getString("DuyuruLink");



            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                return null;
            }
            return b;
        }

        // Factory method to convert an array of JSON objects into a list of objects
        public static ArrayList<Announcement> fromJson(JSONArray jsonObjects) {
            ArrayList<Announcement> announcements = new ArrayList<Announcement>(jsonObjects.length());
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

                Announcement announcement = Announcement.fromJson(jsonObject);
                if (announcement != null) {
                    announcements.add(announcement);
                }
            }

            return announcements;
        }
    @Override
    public int compareTo(Announcement nextEntry) {
        // The signs are flipped so later dates sort first: if this date is earlier, i is negative
        // and 1 is returned, placing this entry after the other.
        int i = this.getmobilyayintarihiDate().compareTo(nextEntry.getmobilyayintarihiDate());
        if (i < 0) {
            return 1;
        } else if (i > 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || o.getClass() != getClass()) {
            return false;
        } else {
            Announcement other = (Announcement) o;
            // Announcements with the same Turkish title are equal whatever their other fields, and
            // hashCode uses the same title.
            return this.getbaslik_tr().equals(other.getbaslik_tr());
        }
    }

    @Override
    public int hashCode() {
        return  21+this.baslik_tr.hashCode();
    }
}
