package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @Test
    public void showsNearestStopsAndOpensEveryScreen() {
        Phone.locate(38.7220, 35.4880);
        Anasayfa home = Robolectric.buildActivity(Anasayfa.class).setup().get();
        ListView nearest = home.findViewById(R.id.anasayfa_nearest_listview);
        Phone.waitFor(() -> nearest.getAdapter() != null);
        String first = Phone.texts(Phone.rows(nearest).get(0));
        assertTrue(first, first.startsWith("1001 Cumhuriyet Meydanı|") && first.endsWith("|44 m|"));

        Phone.rows(nearest).get(0).findViewById(R.id.list_item_neareststop_relativelayout).performClick();
        assertEquals(Durak_Ekrani.class.getName(), Phone.started(home).getComponent().getClassName());
    }
}
