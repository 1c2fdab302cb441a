/*
 * Tests the Library tab of MainActivity under Robolectric. It checks how the tab groups indexed
 * media into day sections newest first and mirrors them into the DBHandler library table. It also
 * checks how selection mode deletes, shares, copies and moves items. Files come from TestSupport
 * and are indexed in the MediaStoreProvider stub. start or startWithStoredTable then opens
 * MainActivity, and find stores its LibraryFragment in mLibrary, which every grid and click helper
 * reads, so one of them must run first. click and tap settle after acting, so each assertion sees
 * the finished result.
 */
package com.briverio.gallery.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.intent.IntentCallback;
import androidx.test.runner.intent.IntentMonitorRegistry;
import androidx.viewpager.widget.ViewPager;

import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.FolderContentDisplayActivity;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.MoveCopyActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SafeActivity;
import com.briverio.gallery.TestSupport;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.storage.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /**
     * The activity under test, set by start or startWithStoredTable.
     */
    private MainActivity mMain;
    /**
     * Null until find runs; grid, click and tap all dereference it.
     */
    private LibraryFragment mLibrary;

    @Test
    public void firstRunListsMediaByDayNewestFirstAndWritesTheTable() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png", "Pictures/c.png");
        // c gets an earlier second count while a and b stay on the day of 1700000000 that the
        // expected values use, giving two day sections.
        restamp(f[2], 1600000000L);
        start();
        // Days run newest first, and within the newer day b comes before a.
        assertEquals(Arrays.asList(day(1700000000L), day(1600000000L)), days(sections()));
        assertEquals(Arrays.asList("b", "a", "c"), names(sections()));
        assertEquals(Arrays.asList("b", "a", "c"), names(DBHandler.getInstance(mMain).getAllFromLibrary()));
        // Five grid rows for two days and three pictures: one row per day header plus one per
        // picture.
        assertEquals(5, grid().getAdapter().getItemCount());
        // The first scan marks itself done; startWithStoredTable sets this same flag by hand to
        // act as a later start.
        assertTrue(SharedPreferenceHelper.getInstance(mMain).checkLibraryLoad(mMain));
    }

    @Test
    public void laterStartShowsTheTableFirstThenRescans() throws Exception {
        TestSupport.media("DCIM/a.png");
        startWithStoredTable();
        // settle would run straight through the rescan, so the main looper is stepped one task at
        // a time, sleeping while it is idle for background work. It stops at the first moment a
        // section list exists, which holds the stored table.
        while (sections().isEmpty()) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The stored entry for a path that does not exist is shown before any scan result.
        assertEquals(Arrays.asList("old"), names(sections()));
        TestSupport.settle();
        // After the rescan, both the list and the table hold only a, so old is gone from the table
        // too.
        assertEquals(Arrays.asList("a"), names(sections()));
        assertEquals(Arrays.asList("a"), names(DBHandler.getInstance(mMain).getAllFromLibrary()));
    }

    @Test
    public void deletesTheSelectionAfterConfirmingAndNothingWithoutOne() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png");
        start();
        click(R.id.select);
        click(R.id.btn_delete);
        // With nothing selected, delete does nothing and does not even ask.
        assertNull(ShadowDialog.getLatestDialog());
        // Position 0 is the day header and position 1 is b, the newer picture, which is f[1].
        tap(1);
        click(R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Both the file and its MediaStore row are removed.
        assertFalse(f[1].exists());
        assertFalse(indexed(f[1]));
        assertEquals(Arrays.asList("a"), names(sections()));
        assertEquals(Arrays.asList("a"), names(DBHandler.getInstance(mMain).getAllFromLibrary()));
        // Leaving selection mode after the delete puts the button's label back.
        assertEquals("Select", ((Button) mLibrary.getView().findViewById(R.id.select)).getText().toString());
    }

    @Test
    public void sharesTheSelectionInOneChooser() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png");
        // Listed as a video by its name; its bytes are a picture's, as Robolectric decodes no video.
        File video = new File(f[0].getParentFile(), "v.mp4");
        Files.copy(f[0].toPath(), video.toPath());
        // A later time than a's and b's, so the video sorts first in the grid.
        video.setLastModified(1700000002000L);
        // Reindexes the folder so the stub provider lists the new file.
        MediaStoreProvider.index(org.robolectric.RuntimeEnvironment.getApplication(), f[0].getParentFile());
        start();
        click(R.id.select);
        // The newest is the video: its play button selects it as its cell does.
        grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_play).performClick();
        TestSupport.settle();
        // Position 2 is the next picture, so two items are selected.
        tap(2);
        click(R.id.btn_share);
        // The share goes through a chooser started for result, and its EXTRA_INTENT holds the
        // wrapped send intent.
        ShadowActivity.IntentForResult started = started();
        assertEquals(MainActivity.SHARE_REQUEST_CODE, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        // Two distinct content URIs, one per selected item, go in a single send.
        assertFalse(uris.get(0).equals(uris.get(1)));
    }

    @Test
    public void movesOrCopiesTheSelection() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png");
        start();
        click(R.id.select);
        // Position 2 is a, which is f[0], below the header and b.
        tap(2);
        click(R.id.btn_movecopy);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = started();
        assertEquals(MoveCopyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Copy", started.intent.getStringExtra("action"));
        ArrayList<Picture> media = started.intent.getParcelableArrayListExtra("media");
        assertEquals(f[0].getPath(), media.get(0).getPicturePath());
        // Only the selected item is passed.
        assertEquals(1, media.size());
    }

    @Test
    public void movesTheSelectionToTheSecureFolder() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png");
        start();
        click(R.id.select);
        // Position 1 is b, which is f[1].
        tap(1);
        final ArrayList<Picture> sent = new ArrayList<>();
        // The registry holds its callbacks weakly, so this one stays referenced until it is removed.
        IntentCallback callback = new IntentCallback() {
            @Override
            public void onIntentSent(Intent intent) {
                // A device parcels the intent as it starts; Robolectric keeps the live list the fragment clears after.
                sent.addAll(intent.<Picture>getParcelableArrayListExtra("data"));
            }
        };
        IntentMonitorRegistry.getInstance().addIntentCallback(callback);
        click(R.id.btn_safe);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper before the callback is removed, so the start after confirming is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        IntentMonitorRegistry.getInstance().removeIntentCallback(callback);
        ShadowActivity.IntentForResult started = started();
        assertEquals(SafeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.SAFE_REQUEST_CODE, started.requestCode);
        // One item, read when the intent was sent, before the fragment cleared its list.
        assertEquals(1, sent.size());
        assertEquals(f[1].getPath(), sent.get(0).getPicturePath());
    }

    @Test
    public void reloadSaysInProgressDuringAScanAndStartedOtherwise() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png");
        // A stored table makes the start begin a rescan, so the first refresh lands while it is
        // still running.
        startWithStoredTable();
        click(R.id.btn_refresh);
        assertEquals("Loading in progress", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // Files.copy does not carry over the last-modified time, so d is newer than a and is
        // listed first.
        addCopy(f[0], "DCIM/d.png");
        click(R.id.btn_refresh);
        assertEquals("Loading started", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertEquals(Arrays.asList("d", "a"), names(sections()));
    }

    @Test
    public void tapOpensTheViewerAtThatPicture() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png", "Pictures/c.png");
        restamp(f[2], 1600000000L);
        start();
        // Position 2 is a: in the newer day, b is at 1 and a at 2.
        tap(2);
        ShadowActivity.IntentForResult started = started();
        assertEquals(MainActivity.LIBRARY_REQUEST_CODE, started.requestCode);
        FolderContentDisplayActivity viewer = Robolectric.buildActivity(FolderContentDisplayActivity.class, started.intent).setup().get();
        TestSupport.settle();
        ViewPager pager = viewer.findViewById(R.id.imagePager);
        // The viewer pages through a's day only, b then a, so it has two pages with a at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void updateBroadcastReloadsTheList() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png");
        start();
        addCopy(f[0], "DCIM/d.png");
        // An UPDATE_LIST local broadcast makes the fragment rescan and pick up d without a refresh
        // tap.
        LocalBroadcastManager.getInstance(mMain).sendBroadcast(new Intent(LibraryFragment.UPDATE_LIST));
        TestSupport.settle();
        assertEquals(Arrays.asList("d", "a"), names(sections()));
    }

    @Test
    public void getAllMediaGroupsByDayAndMergesSplitDays() throws Exception {
        File[] f = TestSupport.media("DCIM/x3.png");
        start();
        // Set after start so only the cursor below sees the new time. x3's row has no date and
        // falls back to this one.
        f[0].setLastModified(1600000050000L);
        // The columns the library reads. media_type 1 and 3 are MediaStore's codes for image and
        // video.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_modified", "_size", "media_type", "title"});
        cursor.addRow(new Object[]{"/x1.png", "1600000100", "1", 1, "x1"});
        cursor.addRow(new Object[]{"/x2.mp4", "1500000000", "1", 3, "x2"});
        // With no date_modified, the file's own time of 1600000050 s puts x3 on x1's day, even
        // though x2's older row sits between them.
        cursor.addRow(new Object[]{f[0].getPath(), null, "1", 1, "x3"});
        // A file under the app's private files dir; it is left out of the result.
        cursor.addRow(new Object[]{new File(mMain.getFilesDir(), "p.png").getPath(), "1600000100", "1", 1, "p"});
        ArrayList<Section> result = mLibrary.getAllMedia(cursor);
        assertEquals(Arrays.asList(day(1600000100L), day(1500000000L)), days(result));
        // x1 and x3 merge into one day, x2 makes up the older day, and p is absent.
        assertEquals(Arrays.asList("x1", "x3", "x2"), names(result));
        // The section keeps x1's stamp of 1600000100, not x3's 1600000050.
        assertEquals(Long.valueOf(1600000100L), result.get(0).getTimeStamp());
        // A cursor with no rows gives an empty list.
        assertTrue(mLibrary.getAllMedia(new MatrixCursor(new String[]{"_data"})).isEmpty());
        // No cursor, or a row that cannot be read, fails the scan rather than shortening it.
        MatrixCursor broken = new MatrixCursor(new String[]{"_data", "date_modified", "_size", "media_type", "title"});
        broken.addRow(new Object[]{null, "1600000100", "1", 1, "x4"});
        for (MatrixCursor failing : new MatrixCursor[]{null, broken}) {
            try {
                mLibrary.getAllMedia(failing);
                fail();
            } catch (NullPointerException expected) {
            }
        }
    }

    @Test
    public void rescanSkipsTheReloadOnlyWhenNothingChanged() throws Exception {
        File[] f = TestSupport.media("DCIM/a.png", "DCIM/b.png");
        start();
        // Kept so an identity check can tell whether a refresh rebuilt the adapter.
        RecyclerView.Adapter shown = grid().getAdapter();
        click(R.id.btn_refresh);
        TestSupport.settle();
        // Nothing changed since the first scan, so the same adapter stays.
        assertSame(shown, grid().getAdapter());
        // Removes b's MediaStore row, then renames the file so the reindex lists c instead. The
        // rename keeps the file's time, so c takes b's place first.
        mMain.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{f[1].getPath()});
        assertTrue(f[1].renameTo(new File(f[1].getParent(), "c.png")));
        MediaStoreProvider.index(mMain, Environment.getExternalStorageDirectory());
        click(R.id.btn_refresh);
        TestSupport.settle();
        // The changed index makes refresh swap in a new adapter.
        assertNotSame(shown, grid().getAdapter());
        assertEquals(Arrays.asList("c", "a"), names(sections()));
    }

    private void start() {
        mMain = TestSupport.startMain();
        find();
    }

    /** A later start: the Library table holds an old entry and the first scan is marked done. */
    private void startWithStoredTable() {
        // Built directly rather than through TestSupport.startMain, so the table and the flag are
        // in place before the permission result below.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Picture old = new Picture();
        old.setPicturePath("/gone/old.png");
        old.setPicturName("old");
        old.setDateUpdated("1600000000");
        DBHandler.getInstance(mMain).addLibrary(new ArrayList<>(Arrays.asList(old)));
        SharedPreferenceHelper.getInstance(mMain).setLibraryLoaded(mMain, true);
        // Grants storage by answering MainActivity's own permission request; 0 is
        // PERMISSION_GRANTED for both entries.
        mMain.onRequestPermissionsResult(MainActivity.CODE_PERMISSIONS, TestSupport.STORAGE, new int[]{0, 0});
        find();
    }

    private void find() {
        // mLibrary is left as it was if no LibraryFragment is found.
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments())
            if (fragment instanceof LibraryFragment) mLibrary = (LibraryFragment) fragment;
    }

    /** The next activity started for result, past the launcher's permission request. */
    private ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
        // Recurses past each permission request until another request code comes up.
        return started.requestCode == MainActivity.CODE_PERMISSIONS ? started() : started;
    }

    private RecyclerView grid() {
        return mLibrary.getView().findViewById(R.id.recycler);
    }

    private void click(int id) {
        mLibrary.getView().findViewById(id).performClick();
        TestSupport.settle();
    }

    private void tap(int position) {
        // Clicks the whole cell. In selection mode this toggles the item; otherwise it opens the
        // viewer.
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.settle();
    }

    private ArrayList<Section> sections() {
        // The sections the fragment shows are kept in the application's DataHelper and are read
        // here after each settle.
        return ((BaseApplication) mMain.getApplication()).getDataHelper().getSectionList();
    }

    private boolean indexed(File file) {
        // Queries the external files table by exact path; any row means the file is still indexed.
        android.database.Cursor c = mMain.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{file.getPath()}, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    private static void restamp(File file, long seconds) {
        // Takes seconds, stores milliseconds. The whole external storage is reindexed so the stub
        // picks up the new time.
        file.setLastModified(seconds * 1000L);
        MediaStoreProvider.index(org.robolectric.RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory());
    }

    private static void addCopy(File file, String path) throws Exception {
        Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), path).toPath());
        MediaStoreProvider.index(org.robolectric.RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory());
    }

    private static String day(long seconds) {
        // Uses the US locale so month names match the section dates whatever the default locale
        // is.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(seconds * 1000L));
    }

    private static List<String> days(List<Section> sections) {
        List<String> days = new ArrayList<>();
        for (Section section : sections) days.add(section.getDate());
        return days;
    }

    private static List<String> names(List<Section> sections) {
        List<String> names = new ArrayList<>();
        for (Section section : sections)
            for (Picture picture : section.getPictureList()) names.add(picture.getPicturName());
        return names;
    }
}
