/*
 * Puts the wrapped announcements in newest-first order by their mobilyayintarihi date.
 */
package com.ralvanex.kayseri.classes;

import java.util.ArrayList;
import java.util.Collections;

public class AnnouncementSorter {

    ArrayList<Announcement> announcements = new ArrayList<Announcement>();


    public AnnouncementSorter(ArrayList<Announcement> announcements){
        this.announcements = announcements;
    }

    /**
     * Sorts the caller's own list in place and returns that same list.
     */
    public ArrayList<Announcement> getSortedeByDate() {
        Collections.sort(announcements);
        return announcements;
    }
}
