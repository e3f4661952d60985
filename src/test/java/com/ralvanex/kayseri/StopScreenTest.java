/*
 * Robolectric tests of the stop screen Durak_Ekrani, opened with a stop's JSON under the
 * "NodeJson" extra. They check the title, the rows of approaching vehicles and the grid of lines
 * whose taps filter those rows. They also check the refresh after 15 seconds, the favourite star
 * kept in the "StopFavourites" preference, and the screens started from a row. Further cases cover
 * vehicle answers that never arrive, polling after destroy, stop equality by code, and the
 * pass-times panel shown for one chosen bus line with nothing approaching.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralvanex.kayseri.classes.BusStop;
import com.ralvanex.kayseri.classes.SmartStop;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StopScreenTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /**
     * Both adapters are set only after the screen's answers arrive, so this waits for them;
     * reading the views earlier would find null adapters.
     */
    private static Durak_Ekrani open(String code) throws Exception {
        Durak_Ekrani screen = Phone.open(Durak_Ekrani.class, "NodeJson", Phone.node(code));
        ListView vehicles = screen.findViewById(R.id.durak_ekrani_durak_listview);
        GridView lines = screen.findViewById(R.id.smartStopGridView);
        Phone.waitFor(() -> vehicles.getAdapter() != null && lines.getAdapter() != null);
        return screen;
    }

    /** Taps the grid cell of a line, as the user does. */
    private static void tap(Durak_Ekrani screen, String line) {
        GridView grid = screen.findViewById(R.id.smartStopGridView);
        // getView with no recycled view builds each cell anew so its text can be read; comparing
        // with the line plus "|" makes the match exact, so "R1" would not hit a cell reading
        // "R10|".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (Phone.texts(cell).equals(line + "|")) grid.performItemClick(cell, i, i);
        }
    }

    @Test
    public void showsApproachingVehiclesFiltersThemAndKeepsTheStar() throws Exception {
        Durak_Ekrani screen = open("1005");
        assertEquals("1005 Hunat Terminali", ((TextView) screen.findViewById(R.id.textViewDurakEkraniTitle)).getText().toString());
        ListView vehicles = screen.findViewById(R.id.durak_ekrani_durak_listview);
        View first = Phone.rows(vehicles).get(0);
        // The first row must name one of the stop's two lines, then give a bracketed number and a
        // text of the given shape, then minutes ending in "dk", each part followed by "|".
        assertTrue(Phone.texts(first), Phone.texts(first).matches(
                "(R1 Cumhuriyet - Talas|22 Kocasinan - Hunat)\\|\\[\\d+\\] 38 [A-Z]{2} \\d+\\|\\d+ dk\\|"));
        StringBuilder lines = new StringBuilder();
        for (View cell : Phone.rows((GridView) screen.findViewById(R.id.smartStopGridView))) lines.append(Phone.texts(cell));
        // Each line appears once in the grid, R1 before 22, however many vehicles it has.
        assertEquals("R1|22|", lines.toString());

        // The expected filtered count comes from the screen's own vehicle list, so the check
        // doesn't depend on how many R1 vehicles the data holds.
        int lineR1 = 0;
        for (SmartStop vehicle : screen.smartStops) {
            if (vehicle.getBusLine().getCode().equals("R1")) lineR1++;
        }
        tap(screen, "R1");
        assertEquals(lineR1, vehicles.getAdapter().getCount());
        // A second tap on the same line clears the filter, and every vehicle comes back.
        tap(screen, "R1");
        assertEquals(screen.smartStops.size(), vehicles.getAdapter().getCount());

        ListAdapter before = vehicles.getAdapter();
        // Advancing the looper clock by 15 seconds must start a new poll; the wait passes only
        // once the list gets a different adapter object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Phone.waitFor(() -> vehicles.getAdapter() != before);

        View star = screen.findViewById(R.id.toggleButtonDurakEkrani);
        star.performClick();
        assertEquals("Favorilere eklendi.", ShadowToast.getTextOfLatestToast());
        // The favourite is kept as JSON text in the preference; removing the only one leaves the
        // empty array "[]".
        assertTrue(new Global_Funs().readPref("StopFavourites", screen).contains("\"code\":\"1005\""));
        star.performClick();
        assertEquals("Favorilerden kaldırıldı.", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", new Global_Funs().readPref("StopFavourites", screen));

        // The refresh replaced the rows, so the first row is fetched again before clicking.
        first = Phone.rows(vehicles).get(0);
        // The row body opens the line screen Hat_Ekrani, while the button inside the row opens the
        // pass times with the stop code under "DurakID".
        first.findViewById(R.id.list_item_smartstop_relativelayout).performClick();
        assertEquals(Hat_Ekrani.class.getName(), Phone.started(screen).getComponent().getClassName());
        first.findViewById(R.id.button_Inrow).performClick();
        Intent passes = Phone.started(screen);
        assertEquals(Duraktan_Gecis_Saatleri.class.getName(), passes.getComponent().getClassName());
        assertEquals("1005", passes.getStringExtra("DurakID"));
    }

    @Test
    public void aLineTappedBeforeAnyVehiclesCameAndTheClosedScreenPollsNoMore() throws Exception {
        // create alone runs onCreate but leaves the main looper's tasks unrun, so the vehicle
        // requests can be cancelled before they are answered.
        ActivityController<Durak_Ekrani> controller = Robolectric.buildActivity(Durak_Ekrani.class,
                new Intent(RuntimeEnvironment.getApplication(), Durak_Ekrani.class).putExtra("NodeJson", Phone.node("1005"))).create();
        Durak_Ekrani screen = controller.get();
        // The approaching vehicles' answers are lost, as when their requests fail; the lines come.
        RequestQueue.RequestFilter vehicles = request -> request.getUrl().contains("/buses");
        Globals.requestQueue(screen).cancelAll(vehicles);
        while (!screen.refreshLayout.isRefreshing()) shadowOf(Looper.getMainLooper()).runOneTask();
        Globals.requestQueue(screen).cancelAll(vehicles);
        Phone.waitFor(() -> ((GridView) screen.findViewById(R.id.smartStopGridView)).getAdapter() != null);
        tap(screen, "R1");
        // With no vehicles, choosing a line must still leave an adapter, with zero rows.
        assertEquals(0, ((ListView) screen.findViewById(R.id.durak_ekrani_durak_listview)).getAdapter().getCount());
        controller.destroy();
        // After destroy no message with what 0 may stay queued on the screen's handler, so no
        // further poll runs.
        assertFalse(screen.handler.hasMessages(0));

        // Stops are the same stop by their code, in hashed collections too.
        BusStop renamed = BusStop.fromJson(new JSONObject(Phone.node("1005")).put("name", "Hunat"));
        // The renamed stop keeps code 1005, so equals and hashCode must both ignore the name.
        assertEquals(screen.busStop, renamed);
        assertEquals(screen.busStop.hashCode(), renamed.hashCode());
    }

    @Test
    public void offersPassTimesOnlyForOneBusLineWithNothingApproaching() throws Exception {
        Durak_Ekrani screen = open("2003");
        View panel = screen.findViewById(R.id.constraintLayoutDurakEkraniPassesWO);
        assertEquals(View.GONE, panel.getVisibility());
        tap(screen, "40");
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        Intent passes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Duraktan_Gecis_Saatleri.class.getName(), passes.getComponent().getClassName());
        assertEquals("2003", passes.getStringExtra("DurakID"));
        tap(screen, "40");
        assertEquals(View.GONE, panel.getVisibility());

        // Trams have no pass times: at a tram stop the panel stays closed.
        screen = open("3001");
        tap(screen, "T1");
        assertEquals(View.GONE, screen.findViewById(R.id.constraintLayoutDurakEkraniPassesWO).getVisibility());
        // The tram line is still chosen; only the panel stays hidden.
        assertFalse(screen.selectedBusLines.isEmpty());
    }
}
