/*
 * Exercises the search screen under Robolectric, from the library's search control or a direct
 * start with a "source" extra, through typing into the search bar, to tapping a result into the
 * viewer. Each test builds a media set with TestSupport.media, which resets the app's singletons,
 * and then settles background work after every step. The helpers run in a fixed order: start the
 * library when a source draws on it, open search, type, lay out the list, read rows or tap one.
 * Results are checked by adapter counts and row texts. Closing of search is checked after returns
 * from the viewer, with and without a move.
 */
package com.briverio.gallery;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briverio.gallery.fragments.AlbumFragment;
import com.briverio.gallery.fragments.SearchFragment;
import com.briverio.gallery.helpers.DataHelper;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Two names contain "beach" in different folders and "city" matches neither, so a "beach"
     * query over the whole library yields exactly two rows.
     */
    private static final String[] MEDIA = {"DCIM/Camera/beach1.png", "DCIM/Camera/city.png", "Pictures/Trip/beach2.png"};

    /** Starts the app and waits until its library is loaded. */
    private static MainActivity launch() {
        // Up to 50 settles wait for DataHelper to hold sections, since searching "pictures" or
        // "favorite" reads the loaded library.
        MainActivity main = TestSupport.startMain();
        for (int i = 0; i < 50 && DataHelper.newInstance().getSectionList().isEmpty(); i++) TestSupport.settle();
        return main;
    }

    private static SearchActivity search(String source) {
        // The "source" extra picks which list is searched, such as "pictures", "favorite" or
        // "safe".
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("source", source)).setup().get();
        TestSupport.settle();
        return activity;
    }

    /**
     * setQuery with submit false exercises filtering as the user types. The list is then measured
     * and laid out at 1080 by 1920 by hand, because findViewHolderForAdapterPosition only finds
     * rows that have been laid out.
     */
    private static RecyclerView type(SearchActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search_bar)).setQuery(query, false);
        TestSupport.settle();
        RecyclerView list = activity.findViewById(R.id.search_data);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // A position that was not laid out has no view holder, so a missing row fails here with a
        // NullPointerException rather than an assertion.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static FolderContentDisplayActivity tap(SearchActivity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The row must start the viewer for a result under CONTENT_CODE, because search decides
        // whether to close when that result comes back. The viewer is then built from the captured
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.CONTENT_CODE, started.requestCode);
        FolderContentDisplayActivity viewer = Robolectric.buildActivity(FolderContentDisplayActivity.class, started.intent).setup().get();
        TestSupport.settle();
        return viewer;
    }

    @Test
    public void partOfANameListsTheLibraryMatchesWithNamePathAndSize() throws Exception {
        File[] files = TestSupport.media(MEDIA);
        // Appending 2,500,000 zero bytes to the small PNG makes the size large enough to check the
        // subtitle. It comes out as "2 Mb" below, so the fraction is dropped.
        try (FileOutputStream out = new FileOutputStream(files[0], true)) {
            out.write(new byte[2500000]);
        }
        // Writing the file moved its modification time to now. Putting it back to the value
        // media() gave it keeps beach1 older than beach2, whose time is 2000 ms later.
        files[0].setLastModified(1700000000000L);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, files[0].getAbsolutePath());
        // Writes the file's own path back into its media-store row, so the row is matched by DATA
        // after the bytes were added.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{files[0].getAbsolutePath()});
        MainActivity first = launch();
        // The first start fills the database, and the loop waits until the preference helper
        // reports the library as loaded.
        for (int i = 0; i < 50 && !SharedPreferenceHelper.getInstance(first).checkLibraryLoad(first); i++) TestSupport.settle();
        MainActivity main = launch(); // a later start loads the library from the database and shows the control
        View control = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlbumFragment) control = fragment.getView().findViewById(R.id.media_search);
        }
        // The control can appear only after the database load finishes, so visibility is polled
        // for up to 50 settles.
        for (int i = 0; i < 50 && control.getVisibility() != View.VISIBLE; i++) TestSupport.settle();
        assertEquals(View.VISIBLE, control.getVisibility());
        control.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TestSupport.settle();

        // The mixed-case query checks that matching ignores case. It excludes city.png and keeps
        // both beach files, with beach2 listed first.
        RecyclerView list = type(activity, "BeAc");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("beach2", text(list, 0, R.id.search_item_title));
        assertEquals(files[2].getAbsolutePath(), text(list, 0, R.id.search_item_path));
        assertEquals("beach1", text(list, 1, R.id.search_item_title));
        assertEquals(files[0].getAbsolutePath(), text(list, 1, R.id.search_item_path));
        assertEquals("2 Mb", text(list, 1, R.id.search_item_subtitle));
    }

    @Test
    public void fromFavoritesOrTheSecureFolderOnlyThatListIsSearched() throws Exception {
        File[] files = TestSupport.media(MEDIA);
        Picture favorite = new Picture();
        favorite.setPicturePath(files[2].getAbsolutePath());
        favorite.setPicturName("beach2");
        // Only beach2 goes into the favorites table, so a "favorite" search for "beach" must leave
        // beach1 out even though the library holds it.
        DBHandler.getInstance(RuntimeEnvironment.getApplication()).addFavorite(favorite);
        launch();

        RecyclerView list = type(search("favorite"), "beach");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(files[2].getAbsolutePath(), text(list, 0, R.id.search_item_path));

        Picture safe = new Picture();
        // The secure item exists only in DataHelper's safe list, and its file is never written.
        // The search must therefore read that list, not the media store.
        safe.setPicturePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach9.png").getAbsolutePath());
        safe.setPicturName("beach9");
        ArrayList<Picture> safeList = new ArrayList<>();
        safeList.add(safe);
        DataHelper.newInstance().setSafeList(safeList);
        list = type(search("safe"), "beach");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("beach9", text(list, 0, R.id.search_item_title));
    }

    @Test
    public void recreatedItKeepsItsSourceAndStillClosesAfterAMove() throws Exception {
        TestSupport.media(MEDIA);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("source", "safe")).setup();
        // Recreation rebuilds the activity from its saved intent. The hint text proves the "safe"
        // source survived.
        controller.recreate();
        TestSupport.settle();
        SearchActivity activity = controller.get();
        assertEquals("Search in Secure Folder", ((SearchView) activity.findViewById(R.id.search_bar)).getQueryHint().toString());
        // The UPDATE_LIST broadcast is sent synchronously before the result, standing for the move
        // named in the test. The recreated instance must still act on it and finish when the
        // viewer returns.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(SearchFragment.UPDATE_LIST));
        shadowOf(activity).callOnActivityResult(SearchActivity.CONTENT_CODE, 0, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftBeforeItsListIsReadItStaysQuiet() throws Exception {
        TestSupport.media(MEDIA);
        // The activity is created and destroyed while the single worker is held, so its list read
        // runs only after it is gone. Any throwable from the app's threads then fails the equality
        // with an empty list.
        assertEquals(Collections.emptyList(), TestSupport.whileWorkerBusy(new Runnable() {
            @Override
            public void run() {
                Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("source", "pictures")).setup()
                        .pause().stop().destroy();
            }
        }));
    }

    @Test
    public void anEmptyQueryListsNothing() throws Exception {
        TestSupport.media(MEDIA);
        launch();
        SearchActivity activity = search("pictures");
        // Clearing the query must empty the list again rather than keep the two earlier rows, so
        // all three steps are checked on one activity.
        assertEquals(0, type(activity, "").getAdapter().getItemCount());
        assertEquals(2, type(activity, "beach").getAdapter().getItemCount());
        assertEquals(0, type(activity, "").getAdapter().getItemCount());
    }

    @Test
    public void aTapOpensTheViewerOnTheResultsAtThatPosition() throws Exception {
        TestSupport.media(MEDIA);
        launch();
        SearchActivity activity = search("pictures");
        // Tapping the second "beach" row checks that the viewer receives the whole result list and
        // the tapped index.
        FolderContentDisplayActivity viewer = tap(activity, type(activity, "beach"), 1);

        Intent intent = viewer.getIntent();
        // "source" tells the viewer it was opened from search, and "sender" carries the list
        // search was opened on.
        assertEquals("search", intent.getStringExtra("source"));
        assertEquals("pictures", intent.getStringExtra("sender"));
        ViewPager pager = viewer.findViewById(R.id.imagePager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aMoveMadeInTheViewerClosesSearchOnReturnAndNothingElseDoes() throws Exception {
        TestSupport.media(MEDIA);
        launch();
        SearchActivity activity = search("pictures");
        RecyclerView list = type(activity, "beach");

        tap(activity, list, 0);
        // Returning from a viewer in which nothing was moved, with result code 0, must leave
        // search open. An intent naming the viewer stands for the one that was started.
        shadowOf(activity).receiveResult(new Intent(activity, FolderContentDisplayActivity.class), 0, null);
        assertFalse(activity.isFinishing());

        FolderContentDisplayActivity viewer = tap(activity, list, 0);
        viewer.findViewById(R.id.btn_move).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent move = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals("Move", move.getStringExtra("action"));
        // The viewer gets result 6 for its move request and settles, so its follow-up work runs
        // before search receives the viewer's result.
        shadowOf(viewer).receiveResult(move, 6, null);
        TestSupport.settle();
        shadowOf(activity).receiveResult(new Intent(activity, FolderContentDisplayActivity.class), 0, null);
        assertTrue(activity.isFinishing());
    }
}
