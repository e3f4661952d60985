/*
 * Checks the two map screens through the views their map fragment lays out, where each marker is a
 * child view tagged with its Marker. The city map test centres on a fix, reads the stop markers
 * and a named point with their bitmaps, taps info windows, then pans, zooms out and reopens with a
 * far fix. The line map test checks that destroying the screen stops its queued messages and that
 * a direction without stops draws nothing. It also checks that the seven stops and a vehicle
 * marker appear.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /**
     * The fragment's view holds the marker views as direct children; markers and tapInfoWindow
     * rely on that.
     */
    private static ViewGroup mapView(AppCompatActivity screen, int id) {
        return (ViewGroup) screen.getSupportFragmentManager().findFragmentById(id).getView();
    }

    /**
     * getMapAsync delivers the map through a callback run on the main looper, so idling fills the
     * one-element array; null comes back if the map is not ready by then.
     */
    private static GoogleMap map(AppCompatActivity screen, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The markers shown on a map view, by title, with their icon views. */
    private static Map<String, View> markers(ViewGroup map) {
        // Markers with the same title overwrite each other here, so counting duplicates needs a
        // direct scan, as the pan check below does.
        Map<String, View> markers = new HashMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                markers.put(((Marker) map.getChildAt(i).getTag()).getTitle(), map.getChildAt(i));
            }
        }
        return markers;
    }

    /** Taps a marker and then its info window; returns the window's texts. */
    private static String tapInfoWindow(ViewGroup map, View marker) {
        marker.performClick();
        // The info window is taken as the last child, which assumes that tapping a marker adds its
        // window after every marker view.
        View window = map.getChildAt(map.getChildCount() - 1);
        String texts = Phone.texts(window);
        window.performClick();
        return texts;
    }

    @Test
    public void cityMapShowsStopsAndTopUpPointsAroundTheFix() throws Exception {
        Phone.locate(38.7220, 35.4880);
        Harita screen = Phone.open(Harita.class);
        ViewGroup view = mapView(screen, R.id.map);
        // The stops and the named point can arrive at different times, so the test waits until one
        // of each is shown.
        Phone.waitFor(() -> markers(view).containsKey("1001") && markers(view).containsKey("Meydan Büfe"));
        GoogleMap map = map(screen, R.id.map);
        assertEquals(new LatLng(38.7220, 35.4880), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        Map<String, View> shown = markers(view);
        // The marker with an empty title and stop 1002 must be shown, while stop 2001 must not be.
        assertTrue(shown.containsKey("") && shown.containsKey("1002") && !shown.containsKey("2001"));
        // assertSame compares identity, so the screen must use its own bMapBus, bMapTramvay and
        // bMapBayi bitmaps as the marker icons, not copies.
        assertSame(screen.bMapBus, ((Marker) shown.get("1001").getTag()).getIcon().getBitmap());
        assertSame(screen.bMapTramvay, ((Marker) shown.get("").getTag()).getIcon().getBitmap());
        assertSame(screen.bMapBayi, ((Marker) shown.get("Meydan Büfe").getTag()).getIcon().getBitmap());

        // Tapping the named point's window must start nothing, while a stop's window opens
        // Durak_Ekrani with that stop's node.
        assertEquals("Meydan Büfe|", tapInfoWindow(view, shown.get("Meydan Büfe")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1001|Cumhuriyet Meydanı|", tapInfoWindow(view, shown.get("1001")));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Durak_Ekrani.class.getName(), stop.getComponent().getClassName());
        assertTrue(stop.getStringExtra("NodeJson").contains("\"code\":\"1001\""));

        // Panning loads the stops again, in place of the markers shown.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.7221, 35.4881), 15));
        Phone.waitFor(() -> markers(view).containsKey("1001"));
        // The sleep and idle leave time for a later answer to the pan, so the count below shows
        // whether markers were replaced or added twice.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        int stop1001 = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getTag() instanceof Marker && "1001".equals(((Marker) view.getChildAt(i).getTag()).getTitle())) stop1001++;
        }
        assertEquals(1, stop1001);

        // Zoom 14 is expected to clear every marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.7220, 35.4880), 14));
        assertTrue(markers(view).isEmpty());

        // With a fix far from the first, the camera must still settle at zoom 15 on the point
        // asserted below, not on the fix.
        Phone.locate(39.92, 32.85);
        GoogleMap outside = map(Phone.open(Harita.class), R.id.map);
        Phone.waitFor(() -> outside.getCameraPosition().zoom == 15f);
        assertEquals(new LatLng(38.722621, 35.486973), outside.getCameraPosition().target);
    }

    @Test
    public void lineMapShowsTheStopsAndTheVehiclesOfADirection() throws Exception {
        // Without the location permission the line map shows too; closed, it polls no more.
        ActivityController<Hat_Detayi> closed = Robolectric.buildActivity(Hat_Detayi.class, new Intent(RuntimeEnvironment.getApplication(), Hat_Detayi.class)
                .putExtra("NodeJson", Phone.node("R1")).putExtra("direction", "DEPARTURE")).setup();
        // No location permission is granted here, yet the line map must still place its seven
        // stops.
        Phone.waitFor(() -> closed.get().getAllMarkers().size() >= 7);
        closed.destroy();
        // Once the screen is destroyed, no message with code 0 may be left on its handler.
        assertFalse(closed.get().handler.hasMessages(0));

        // The way back of a ring line has no stops, and its map stays empty.
        Hat_Detayi ring = Phone.open(Hat_Detayi.class, "NodeJson", Phone.node("40"), "direction", "ARRIVAL");
        // There is no marker count to wait for, so idle, sleep and idle again give any answer time
        // to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ring.getAllMarkers().isEmpty());

        Phone.locate(38.7220, 35.4880);
        Hat_Detayi screen = Phone.open(Hat_Detayi.class, "NodeJson", Phone.node("R1"), "direction", "DEPARTURE");
        Phone.waitFor(() -> screen.getAllMarkers().size() >= 7);
        // getLocList holds one position per stop, matching the seven stop markers.
        assertEquals(7, screen.getLocList().size());
        Map<String, View> shown = markers(mapView(screen, R.id.map_line_detail));
        assertEquals(7, shown.size());

        // Moving the main looper clock 15 seconds ahead runs delayed messages due in that time;
        // the wait then ends once any marker's icon is the bMapBus bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Phone.waitFor(() -> {
            for (Marker marker : screen.getAllMarkers()) {
                if (marker.getIcon().getBitmap() == screen.bMapBus) return true;
            }
            return false;
        });

        assertEquals("1003|Kiçikapı|", tapInfoWindow(mapView(screen, R.id.map_line_detail), shown.get("1003")));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Durak_Ekrani.class.getName(), stop.getComponent().getClassName());
        assertTrue(stop.getStringExtra("NodeJson").contains("\"code\":\"1003\""));
    }
}
