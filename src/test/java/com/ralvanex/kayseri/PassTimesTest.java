package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;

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
        JSONArray passes = new JSONArray(Phone.get("/api/StopTimesForLine?DurakId=1003&HatKod=R1"));
        Duraktan_Gecis_Saatleri screen = Phone.open(Duraktan_Gecis_Saatleri.class, "NodeJson", Phone.node("R1"), "DurakID", "1003");
        assertEquals("R1 Cumhuriyet - Talas", ((TextView) screen.findViewById(R.id.textViewDurakGecisTitle)).getText().toString());
        ListView list = screen.findViewById(R.id.durak_ekrani_durak_gecis_listview);
        Phone.waitFor(() -> list.getAdapter() != null);
        assertEquals(passes.length(), list.getAdapter().getCount());
        if (passes.length() > 0) {
            String time = passes.getJSONObject(0).getString("timeToStop").substring(0, 5);
            String door = passes.getJSONObject(0).getString("doorNo").split("-")[0];
            assertEquals("R1 Cumhuriyet - Talas|[" + door + "] 38 AB " + door + "|" + time + "|",
                    Phone.texts(Phone.rows(list).get(0)));
        }
    }
}
