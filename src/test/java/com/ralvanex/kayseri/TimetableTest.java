package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvanex.kayseri.classes.LineSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /**
     * Joins the texts of every cell of the given grid, each ending in "|", into one string.
     */
    private static String cells(SeferSaatleri screen, int grid) {
        StringBuilder out = new StringBuilder();
        for (View cell : Phone.rows((GridView) screen.findViewById(grid))) out.append(Phone.texts(cell));
        return out.toString();
    }

    @Test
    public void showsTheThreeDayTypesOfEachDirection() throws Exception {
        SeferSaatleri screen = Phone.open(SeferSaatleri.class, "NodeJson", Phone.node("22"));
        GridView sunday = screen.findViewById(R.id.gridViewSeferSaatleriSunday);
        Phone.waitFor(() -> sunday.getAdapter() != null);
        TextView label = screen.findViewById(R.id.textViewSeferSaatleriDirection);
        assertEquals("Kocasinan  kalkış saatleri", label.getText().toString());
        assertEquals("22 Kocasinan - Hunat", ((TextView) screen.findViewById(R.id.textViewSeferSaatleriName)).getText().toString());
        assertEquals(52, ((GridView) screen.findViewById(R.id.gridViewSeferSaatleriWorkDays)).getAdapter().getCount());
        assertEquals(31, ((GridView) screen.findViewById(R.id.gridViewSeferSaatleriSaturday)).getAdapter().getCount());
        assertEquals(20, sunday.getAdapter().getCount());
        // Each time plus its separator is six characters, as in "08:00|", so the first 12 hold the
        // first two Sunday trips.
        assertEquals("08:00|08:40|", cells(screen, R.id.gridViewSeferSaatleriSunday).substring(0, 12));

        screen.findViewById(R.id.imageButtonSeferSaatleri).performClick();
        assertEquals(" Hunat kalkış saatleri", label.getText().toString());
        // The label flips at once on the click, while the grids change only after the wait sees
        // the arrival direction loaded.
        Phone.waitFor(() -> sunday.getAdapter() != null && screen.direction.equals("ARRIVAL"));
        screen.findViewById(R.id.imageButtonSeferSaatleri).performClick();
        assertEquals("Kocasinan  kalkış saatleri", label.getText().toString());

        // The answer for a direction toggled away before it came is dropped.
        ListAdapter before = sunday.getAdapter();
        screen.findViewById(R.id.imageButtonSeferSaatleri).performClick();
        Thread.sleep(1000);
        screen.findViewById(R.id.imageButtonSeferSaatleri).performClick();
        while (sunday.getAdapter() == before) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("DEPARTURE", ((LineSchedule) sunday.getAdapter().getItem(0)).getDirection());
    }
}
