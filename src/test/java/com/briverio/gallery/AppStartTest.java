/*
 * Robolectric smoke test that seeds three pictures in two folders, starts MainActivity through
 * TestSupport, and checks it reaches RESUMED with three bottom-navigation tabs in a fixed order
 * and a three-page pager whose first page matches the first tab.
 */
package com.briverio.gallery;

import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityResumesWithItsThreeTabs() throws Exception {
        TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "Pictures/Shots/c.png");
        MainActivity activity = TestSupport.startMain();

        // isAtLeast(RESUMED) confirms start-up ran through resume without failing on the seeded
        // media.
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));
        // Tab order matters: item indexes here are the positions the navigation menu was built
        // with.
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals("Albums", menu.getItem(0).getTitle());
        assertEquals("Library", menu.getItem(1).getTitle());
        assertEquals("Favorites", menu.getItem(2).getTitle());
        // The pager under R.id.frame must hold exactly one page per tab, with page 0 titled like
        // tab 0.
        androidx.viewpager.widget.PagerAdapter pager = ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.frame)).getAdapter();
        assertEquals(3, pager.getCount());
        assertEquals("Albums", pager.getPageTitle(0));
    }
}
