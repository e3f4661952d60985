/*
 * Drives the home screen twice. With a granted location fix, it checks the nearest-stops list, the
 * stop screen its first row opens, and the alarm work the screen schedules. Without the
 * permission, it checks that favourites from preferences show and that both favourite lists merge
 * after a resume. It also checks that each drawer menu item and each back button opens the
 * expected screen. Stop and line data come from Phone.node, which returns a search hit's JSON node
 * as a string.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @Test
    public void showsNearestStopsAndStartsTheAlarmChecks() throws Exception {
        // The fix must be set before the screen opens, so that nearest stops are looked up around
        // it; Phone.locate also grants both location permissions.
        Phone.locate(38.7220, 35.4880);
        Anasayfa home = Phone.open(Anasayfa.class);
        ListView nearest = home.findViewById(R.id.anasayfa_nearest_listview);
        Phone.waitFor(() -> nearest.getAdapter() != null);
        List<View> rows = Phone.rows(nearest);
        // The first row joins the stop code and name with its distance from the fix, here 44 m.
        assertEquals("1001 Cumhuriyet Meydanı|44 m|", Phone.texts(rows.get(0)));
        assertEquals(R.drawable.ic_icon_tram_stop, Phone.icon(rows.get(1), R.id.list_neareststop_imageview));
        rows.get(0).findViewById(R.id.list_item_neareststop_relativelayout).performClick();
        Intent stop = Phone.started(home);
        assertEquals(Durak_Ekrani.class.getName(), stop.getComponent().getClassName());
        // The stop screen gets the stop as a JSON string extra named NodeJson; its code field is
        // enough to tell which stop was passed.
        assertTrue(stop.getStringExtra("NodeJson").contains("\"code\":\"1001\""));

        // Opening home is expected to start AlarmServiceDen with the nearest stop code as its
        // action, leave an AlarmJobService job pending, and enqueue exactly one work under the
        // unique name AlarmWorker.
        Intent ongoing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmServiceDen.class.getName(), ongoing.getComponent().getClassName());
        assertEquals("1001", ongoing.getAction());
        boolean jobPending = false;
        // Other jobs may be pending too; any one run by AlarmJobService is enough.
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            jobPending |= job.getService().getClassName().equals(AlarmJobService.class.getName());
        }
        assertTrue(jobPending);
        assertEquals(1, WorkManager.getInstance(home).getWorkInfosForUniqueWork("AlarmWorker").get().size());
    }

    @Test
    public void showsFavouritesAndOpensEveryScreenFromTheMenu() throws Exception {
        Global_Funs prefs = new Global_Funs();
        // Favourites are stored as a JSON array string under StopFavourites, written before the
        // screen is built so that its first resume reads them.
        prefs.writePref("StopFavourites", "[" + Phone.node("1005") + "]", RuntimeEnvironment.getApplication());
        // Without Phone.locate no permission is granted, so the screen must ask for fine location,
        // and its nearest list keeps a null adapter.
        ActivityController<Anasayfa> controller = Robolectric.buildActivity(Anasayfa.class).setup();
        Anasayfa home = controller.get();
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) home.findViewById(R.id.anasayfa_nearest_listview)).getAdapter());

        ListView favourites = home.findViewById(R.id.anasayfa_favorites_listview);
        assertEquals(1, favourites.getAdapter().getCount());
        // Line favourites are written after creation; pausing and resuming makes the screen read
        // preferences again, so the list shows the stop first and the line second.
        prefs.writePref("LineFavourites", "[" + Phone.node("T1") + "]", home);
        controller.pause().resume();
        List<View> rows = Phone.rows(favourites);
        assertEquals("1005 Hunat Terminali|", Phone.texts(rows.get(0)));
        assertEquals("T1 Cumhuriyet - Organize Sanayi|", Phone.texts(rows.get(1)));
        // A line row, unlike a stop row, must open Hat_Ekrani.
        rows.get(1).findViewById(R.id.list_item_favstop_relativelayout).performClick();
        assertEquals(Hat_Ekrani.class.getName(), Phone.started(home).getComponent().getClassName());

        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<Class<? extends Activity>> screens = Arrays.asList(Hat_Durak_Arama.class, Harita.class, Alarm.class,
                Duyurular.class, Ayarlar.class, Iletisim.class, Kayseri_Hakkinda.class, Kayseri_Ulasim_Hakkinda.class, Tutorial.class);
        // The screens list follows the menu order, and the size check keeps the index loop
        // aligned; a new menu item needs an entry here.
        assertEquals(screens.size(), menu.size());
        for (int i = 0; i < menu.size(); i++) {
            // performIdentifierAction runs the item's selection handler, and the intent it starts
            // is read right after, before the next item.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            assertEquals(screens.get(i).getName(), Phone.started(home).getComponent().getClassName());
        }

        // For these three screens, the back button is expected to start Anasayfa as a new intent.
        for (Class<? extends Activity> screen : Arrays.asList(Alarm.class, Ayarlar.class, Duyurular.class)) {
            Activity opened = Phone.open(screen);
            opened.findViewById(R.id.bttn_back).performClick();
            assertEquals(Anasayfa.class.getName(), Phone.started(opened).getComponent().getClassName());
        }
    }
}
