/*
 * Opens the announcements screen against the local server that Phone.start launches, waits for its
 * list, and checks the rows and what tapping them starts. Rows are compared through Phone.texts,
 * which joins every visible non-empty TextView with a trailing "|". The test expects exactly two
 * rows, with the later-dated one first.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {
    @Before
    public void setUp() throws Exception {
        // Must run before any screen opens: it makes sure the server answers and creates the
        // manifest's content providers.
        Phone.start();
    }

    @Test
    public void dropsExpiredOnesAndShowsTheNewestFirst() {
        Duyurular screen = Phone.open(Duyurular.class);
        ListView list = screen.findViewById(R.id.listviewDuyurular);
        // The adapter is only set once the network answer reaches the main looper, so waitFor
        // idles the looper until then and fails after 400 tries.
        Phone.waitFor(() -> list.getAdapter() != null);
        List<View> rows = Phone.rows(list);
        assertEquals(2, rows.size());
        assertEquals("R1 hattı gece de çalışıyor|15-06-2026|R1 hattı günün her saatinde hizmet veriyor.|", Phone.texts(rows.get(0)));
        assertEquals("Yeni tramvay seferleri|01-03-2026|Hafta sonu tramvay seferleri artırıldı.|", Phone.texts(rows.get(1)));

        // Clicks the row's layout and reads the next intent the screen started; the first row must
        // open its link as a VIEW intent.
        rows.get(0).findViewById(R.id.list_item_duyuru_relativelayout).performClick();
        Intent link = Phone.started(screen);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.city-transit.example/duyuru/2", link.getDataString());

        // An announcement whose link is empty opens nothing, as no app takes it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows.get(1).findViewById(R.id.list_item_duyuru_relativelayout).performClick();
        assertNull(Phone.started(screen));
    }
}
