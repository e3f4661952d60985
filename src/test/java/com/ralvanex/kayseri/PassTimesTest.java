/*
 * Compares the stop pass-times screen with the server's own list for stop 1003 on line R1. The
 * server list is read before and after the screen loads, and the row count must lie between the
 * two. The check holds if the list only shrinks meanwhile. When a row exists, its texts must be
 * the line name, then a bracketed number, "38 AB" and a number, then a two-digit hours:minutes
 * time.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassTimesTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @Test
    public void showsTheRestOfTodaysPassesAsClockTimes() throws Exception {
        int before = new JSONArray(Phone.get("/api/StopTimesForLine?DurakId=1003&HatKod=R1")).length();
        Duraktan_Gecis_Saatleri screen = Phone.open(Duraktan_Gecis_Saatleri.class, "NodeJson", Phone.node("R1"), "DurakID", "1003");
        assertEquals("R1 Cumhuriyet - Talas", ((TextView) screen.findViewById(R.id.textViewDurakGecisTitle)).getText().toString());
        ListView list = screen.findViewById(R.id.durak_ekrani_durak_gecis_listview);
        Phone.waitFor(() -> list.getAdapter() != null);
        int after = new JSONArray(Phone.get("/api/StopTimesForLine?DurakId=1003&HatKod=R1")).length();
        int shown = list.getAdapter().getCount();
        assertTrue(after <= shown && shown <= before);
        // An empty list passes, so the row format is only checked when a pass remains.
        if (shown > 0) {
            String first = Phone.texts(Phone.rows(list).get(0));
            assertTrue(first, first.matches("R1 Cumhuriyet - Talas\\|\\[\\d+\\] 38 AB \\d+\\|\\d\\d:\\d\\d\\|"));
        }
    }
}
