/*
 * Opens the line screen for R1 with a location fix and checks its title, the seven stops of the
 * first direction, the nearest-stop label and the vehicle icons. It then switches the direction
 * and toggles the favourite star on and off against the LineFavourites preference. Finally it
 * checks the intents started by the timetable and map buttons.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineScreenTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @Test
    public void listsTheStopsOfEachDirectionAndOpensTimetableAndMap() throws Exception {
        // This fix must make the third stop, Kiçikapı, carry the nearest-stop label.
        Phone.locate(38.7201, 35.5012);
        Hat_Ekrani screen = Phone.open(Hat_Ekrani.class, "NodeJson", Phone.node("R1"));
        assertEquals("R1 Cumhuriyet - Talas", ((TextView) screen.findViewById(R.id.textViewHatEkraniTitle)).getText().toString());
        ListView list = screen.findViewById(R.id.hat_ekrani_durak_listview);
        Phone.waitFor(() -> list.getAdapter() != null);
        List<View> rows = Phone.rows(list);
        assertEquals(7, rows.size());
        assertEquals("Cumhuriyet Meydanı|", Phone.texts(rows.get(0)));
        assertEquals("Kiçikapı|Size en yakın durak|", Phone.texts(rows.get(2)));
        int withVehicles = 0;
        for (View row : rows) {
            int icon = Phone.icon(row, R.id.list_busstop_imageview);
            // Each stop row shows either the plain stop icon or the coming-vehicle icon, and at
            // least one row must have a vehicle.
            assertTrue(icon == R.drawable.durak || icon == R.drawable.ic_icon_coming_bus_blue);
            if (icon == R.drawable.ic_icon_coming_bus_blue) withVehicles++;
        }
        assertTrue(withVehicles > 0);

        screen.findViewById(R.id.buttonHatEkraniYon).performClick();
        // The other direction's stops load asynchronously, so the test waits until the first row
        // is the other end of the line.
        Phone.waitFor(() -> Phone.texts(Phone.rows(list).get(0)).equals("Talas Merkez|"));

        View star = screen.findViewById(R.id.toggleButtonHatEkrani);
        star.performClick();
        assertTrue(new Global_Funs().readPref("LineFavourites", screen).contains("\"code\":\"R1\""));
        star.performClick();
        // Toggling twice removes the line again and leaves an empty JSON array, not a missing key.
        assertEquals("[]", new Global_Funs().readPref("LineFavourites", screen));

        screen.findViewById(R.id.buttonHatEkraniSeferSaatleri).performClick();
        Intent timetable = Phone.started(screen);
        assertEquals(SeferSaatleri.class.getName(), timetable.getComponent().getClassName());
        assertTrue(timetable.getStringExtra("NodeJson").contains("\"code\":\"R1\""));
        screen.findViewById(R.id.buttonHatEkraniHarita).performClick();
        Intent map = Phone.started(screen);
        assertEquals(Hat_Detayi.class.getName(), map.getComponent().getClassName());
        // The map button passes the current direction as a string extra; after one switch it must
        // be ARRIVAL.
        assertEquals("ARRIVAL", map.getStringExtra("direction"));
    }
}
