/*
 * Drives the Favorites tab of MainActivity under Robolectric: pictures are starred in a folder
 * viewer built from an intent, then the tab's grid, the stored favorite list and viewers opened
 * from the tab are checked. starTwo sets up the shared state of two starred pictures. tap lays a
 * grid out so its cells can be clicked. open turns the intent MainActivity tried to start into a
 * running viewer. Each test that stars starts MainActivity before starTwo, so the tab is seen
 * updating while another activity changes favorites.
 */
package com.briverio.gallery.fragments;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briverio.gallery.FolderContentDisplayActivity;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SearchActivity;
import com.briverio.gallery.TestSupport;
import com.briverio.gallery.helpers.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    /**
     * Three pictures in one folder. Tests pass them to TestSupport.media and index the returned
     * files in this order, so files[1] is b and files[2] is c.
     */
    private static final String[] CAMERA = {"DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png"};

    /** Opens the Camera folder (newest first: c, b, a), taps c and stars it in the viewer, then b. */
    private static FolderContentDisplayActivity starTwo() {
        // The extras a folder viewer is opened with. Source "default" gives the album viewer that
        // the last unstar test contrasts with one opened from Favorites.
        Intent intent = new Intent().putExtra("source", "default").putExtra("folderName", "Camera")
                .putExtra("folderPath", new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getAbsolutePath());
        FolderContentDisplayActivity folder = Robolectric.buildActivity(FolderContentDisplayActivity.class, intent).setup().get();
        TestSupport.settle();
        // Position 0 is c, the newest. Tapping it shows the viewer controls in this same activity,
        // and its favorite button then stars c.
        tap(folder.findViewById(R.id.recycler), 0);
        folder.findViewById(R.id.btn_favorite).performClick();
        ((ViewPager) folder.findViewById(R.id.imagePager)).setCurrentItem(1);
        folder.findViewById(R.id.btn_favorite).performClick();
        TestSupport.settle();
        return folder;
    }

    /**
     * RecyclerView creates no view holders until it is measured and laid out, so the grid gets an
     * exact 1080 by 1920 size first. Without this, findViewHolderForAdapterPosition returns null
     * and the click throws.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The click goes to the cell's image_parent view, not to the item view itself.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_parent).performClick();
        TestSupport.settle();
    }

    /**
     * Finds the Favorites fragment among those MainActivity holds and returns its root view. A
     * missing tab fails with a clear message instead of a null pointer.
     */
    private static View favorites(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) return fragment.getView();
        }
        throw new AssertionError("no Favorites tab");
    }

    /**
     * Counts the items in the tab's grid adapter, which is what the user sees listed.
     */
    private static int shown(MainActivity main) {
        return ((RecyclerView) favorites(main).findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /**
     * Reads the path straight from DataHelper's favorite list, so the order is checked apart from
     * the grid.
     */
    private static String favorite(int index) {
        return DataHelper.newInstance().getFavoriteList().get(index).getPicturePath();
    }

    /**
     * Robolectric records the intent a tapped cell starts but launches nothing, so the viewer is
     * built from that intent here.
     */
    private static FolderContentDisplayActivity open(MainActivity main, int position) {
        tap(favorites(main).findViewById(R.id.recycler), position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("favorite", intent.getStringExtra("source"));
        FolderContentDisplayActivity viewer = Robolectric.buildActivity(FolderContentDisplayActivity.class, intent).setup().get();
        TestSupport.settle();
        return viewer;
    }

    @Test
    public void twoStarredInTheViewerAreListedLastMarkedFirst() throws Exception {
        File[] files = TestSupport.media(CAMERA);
        MainActivity main = TestSupport.startMain();
        // Before anything is starred, the tab shows its empty title.
        assertEquals(View.VISIBLE, favorites(main).findViewById(R.id.epty_title).getVisibility());
        starTwo();

        assertEquals(2, shown(main));
        // b was starred after c yet comes first: the list puts the latest marked at index 0.
        assertEquals(files[1].getAbsolutePath(), favorite(0));
        assertEquals(files[2].getAbsolutePath(), favorite(1));
        // With favorites present, the empty title is hidden.
        assertEquals(View.GONE, favorites(main).findViewById(R.id.epty_title).getVisibility());
    }

    @Test
    public void aTappedFavoriteOpensTheViewerOnTheFavoritesAtItsPosition() throws Exception {
        TestSupport.media(CAMERA);
        MainActivity main = TestSupport.startMain();
        starTwo();

        ViewPager pager = open(main, 1).findViewById(R.id.imagePager);
        // Two pages, not the folder's three: a viewer opened from Favorites pages only through the
        // favorites, and it starts at the tapped index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void unstarredInItsViewerItLeavesTheListAndTheLastClosesTheViewer() throws Exception {
        File[] files = TestSupport.media(CAMERA);
        MainActivity main = TestSupport.startMain();
        starTwo();
        // Index 0 is b, the last one starred.
        FolderContentDisplayActivity viewer = open(main, 0);

        // Unstarring b drops it from both the tab and this viewer, which keeps running with c as
        // its only page.
        viewer.findViewById(R.id.btn_favorite).performClick();
        TestSupport.settle();
        assertEquals(1, shown(main));
        assertEquals(files[2].getAbsolutePath(), favorite(0));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imagePager)).getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        // Unstarring the last favorite empties the list, and the viewer finishes since it has no
        // page left.
        viewer.findViewById(R.id.btn_favorite).performClick();
        TestSupport.settle();
        assertEquals(0, shown(main));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void unstarredInAnAlbumViewerThePageStays() throws Exception {
        TestSupport.media(CAMERA);
        MainActivity main = TestSupport.startMain();
        FolderContentDisplayActivity folder = starTwo();

        // starTwo left the viewer on b, so this unstars b. The album viewer keeps all three pages
        // and stays open, unlike one opened from Favorites.
        folder.findViewById(R.id.btn_favorite).performClick();
        TestSupport.settle();
        assertEquals(1, shown(main));
        assertEquals(3, ((ViewPager) folder.findViewById(R.id.imagePager)).getAdapter().getCount());
        assertFalse(folder.isFinishing());
    }

    @Test
    public void itsSearchControlOpensSearchOverTheFavorites() throws Exception {
        // No media at all: the search control works on an empty tab too.
        TestSupport.media();
        MainActivity main = TestSupport.startMain();

        favorites(main).findViewById(R.id.media_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The source extra tells SearchActivity to search over the favorites.
        assertEquals("favorite", intent.getStringExtra("source"));
    }
}
