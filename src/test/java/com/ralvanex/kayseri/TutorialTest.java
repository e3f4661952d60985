/*
 * Robolectric test of the Tutorial screen: its pager holds four pages whose texts begin with the
 * given phrases, and the close button on the last page finishes the activity.
 */
package com.ralvanex.kayseri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void showsFourPagesAndCloseEndsIt() {
        Tutorial tutorial = Phone.open(Tutorial.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] texts = {"Hat veya durak", "Durak ekranında", "Yıldıza dokunarak", "Alarm kurun"};
        Fragment page = null;
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // Idling the looper lets the page switch complete before the page's fragment is
            // fetched and its view read.
            shadowOf(Looper.getMainLooper()).idle();
            page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(Phone.texts(page.getView()), Phone.texts(page.getView()).startsWith(texts[i]));
        }
        assertFalse(tutorial.isFinishing());
        // After the loop, page is the fourth page, which holds the close button.
        page.getView().findViewById(R.id.tutorial_close).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
