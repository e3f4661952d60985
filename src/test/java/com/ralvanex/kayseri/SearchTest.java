/*
 * Types keywords into the line and stop search screen and checks the rows, their icons and what
 * tapping them opens. The search helper sets the text and waits for the expected first row, since
 * answers arrive asynchronously. The test also checks that the answer for a keyword typed over
 * before it arrived is not shown.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /**
     * Waiting on the first row as well as the adapter avoids reading a list that still holds the
     * previous keyword's results.
     */
    private List<View> search(Hat_Durak_Arama screen, String keyword, String firstRow) {
        ListView list = screen.findViewById(R.id.hat_arama_listview);
        ((EditText) screen.findViewById(R.id.edit_hat_arama)).setText(keyword);
        Phone.waitFor(() -> list.getAdapter() != null && Phone.texts(Phone.rows(list).get(0)).equals(firstRow));
        return Phone.rows(list);
    }

    @Test
    public void listsLinesAndStopsOfAKeywordAndOpensThem() throws Exception {
        Hat_Durak_Arama screen = Phone.open(Hat_Durak_Arama.class);
        List<View> rows = search(screen, "Cumhuriyet", "R1 Cumhuriyet - Talas|");
        // Rows 0 and 1 are lines and rows 2 and 3 are stops, each with its own icon.
        assertEquals(4, rows.size());
        assertEquals(R.drawable.ic_icon_bus, Phone.icon(rows.get(0), R.id.list_busline_imageview));
        assertEquals("T1 Cumhuriyet - Organize Sanayi|", Phone.texts(rows.get(1)));
        assertEquals(R.drawable.ic_icon_tram_car_red, Phone.icon(rows.get(1), R.id.list_busline_imageview));
        assertEquals("1001 Cumhuriyet Meydanı|", Phone.texts(rows.get(2)));
        assertEquals(R.drawable.ic_icon_station, Phone.icon(rows.get(2), R.id.list_busline_imageview));
        assertEquals("Cumhuriyet Tramvay|", Phone.texts(rows.get(3)));
        assertEquals(R.drawable.ic_icon_tram_stop, Phone.icon(rows.get(3), R.id.list_busline_imageview));

        // The stop row passes its kind as the Type extra; here that is BusStop, even though the
        // row shows the tram stop icon.
        rows.get(3).findViewById(R.id.list_item_busline_relativelayout).performClick();
        Intent stop = Phone.started(screen);
        assertEquals(Durak_Ekrani.class.getName(), stop.getComponent().getClassName());
        assertEquals("BusStop", stop.getStringExtra("Type"));
        rows.get(0).findViewById(R.id.list_item_busline_relativelayout).performClick();
        assertEquals(Hat_Ekrani.class.getName(), Phone.started(screen).getComponent().getClassName());

        // The answer to a keyword that was typed over before it came is dropped.
        ListView list = screen.findViewById(R.id.hat_arama_listview);
        // The current adapter is kept so that the loop below can tell when a new answer replaces
        // it.
        ListAdapter before = list.getAdapter();
        EditText field = screen.findViewById(R.id.edit_hat_arama);
        field.setText("Hastane");
        // The sleep gives the Hastane request time to be answered before the keyword is typed
        // over, so its reply may already be waiting.
        Thread.sleep(1000);
        field.setText("hun");
        while (list.getAdapter() == before) shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotEquals("40 Hastane - Hastane|", Phone.texts(Phone.rows(list).get(0)));
        rows = search(screen, "hunat", "22 Kocasinan - Hunat|");
        assertEquals(2, rows.size());
        assertEquals("1005 Hunat Terminali|", Phone.texts(rows.get(1)));
        assertEquals(R.drawable.ic_mini_terminal, Phone.icon(rows.get(1), R.id.list_busline_imageview));
    }
}
