/*
 * Drives the secure folder screen under Robolectric from first use to everyday work. The screens
 * run in this order: agreement, PIN creation, PIN entry on later opens, and the folder grid. It
 * also covers moving pictures in from the library, viewing, deleting, unlocking back to an album,
 * changing the PIN and searching inside the folder. Pictures enter through a "data" extra of
 * SafeActivity's intent. Outcomes are checked across three stores at once: the grid adapter,
 * DBHandler's safe count, and the files under the app's files directory. The helpers settle
 * background work after each click, because fragments swap and the grid fills asynchronously.
 */
package com.briverio.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.fragments.AgreeFragment;
import com.briverio.gallery.fragments.AuthFragment;
import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.fragments.LibraryFragment;
import com.briverio.gallery.fragments.SafeFragment;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.storage.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecureFolderTest {

    private static SafeActivity safe(Intent intent) {
        SafeActivity activity = Robolectric.buildActivity(SafeActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.settle();
    }

    /**
     * Both fields are filled before OK, because one PIN screen serves both creation, with a
     * confirmation field, and entry. On entry the confirmation is left empty.
     */
    private static void pin(Activity activity, String pin, String confirm) {
        ((EditText) activity.findViewById(R.id.pin)).setText(pin);
        ((EditText) activity.findViewById(R.id.pin_confirm)).setText(confirm);
        click(activity, R.id.btn_ok);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    // The first visit: agrees and sets PIN 1234.
    private static SafeActivity firstOpen(Intent intent) {
        SafeActivity activity = safe(intent);
        click(activity, R.id.btn_agree);
        pin(activity, "1234", "1234");
        return activity;
    }

    // What the viewer's lock button sends: the pictures to move in under "data".
    private static Intent lock(File... files) {
        ArrayList<Picture> pictures = new ArrayList<>();
        for (File file : files) pictures.add(new Picture(file.getName(), file.getAbsolutePath(), "1", null));
        return new Intent().putParcelableArrayListExtra("data", pictures);
    }

    // Android copies an intent's extras when it starts the activity; Robolectric hands on the live
    // selection list, which the screen clears right after. So the test copies the selection first.
    private static ArrayList<Picture> selected(ArrayList<Picture> pictures) {
        ArrayList<Picture> chosen = new ArrayList<>();
        for (Picture picture : pictures) if (picture.isSelected()) chosen.add(picture);
        return chosen;
    }

    private static ArrayList<Picture> library(MainActivity main) {
        ArrayList<Picture> all = new ArrayList<>();
        // Flattens every section of the library held by the application's DataHelper into one
        // list, so selection and remaining pictures can be counted.
        for (Section section : ((BaseApplication) main.getApplication()).getDataHelper().getSectionList())
            all.addAll(section.getPictureList());
        return all;
    }

    private static Fragment shown(SafeActivity activity) {
        // The fragment now in safeContainer tells which step the screen is on: agreement, PIN,
        // folder or viewer.
        return activity.getSupportFragmentManager().findFragmentById(R.id.safeContainer);
    }

    // The folder fills from the background while an earlier test's leftover work may still hold the pool.
    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Waits for up to 20 settles only while the adapter reports items but nothing is laid out
        // yet. A missing adapter or an empty list returns at once.
        for (int i = 0; i < 20 && grid.getChildCount() == 0 && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0; i++) {
            TestSupport.settle();
        }
        return grid;
    }

    private static void select(Activity activity, int position) {
        // The select button must be tapped first, so that a cell tap toggles selection instead of
        // opening the viewer.
        click(activity, R.id.select);
        grid(activity).getChildAt(position).performClick();
        TestSupport.settle();
    }

    @Test
    public void firstOpenAgreesSetsPinAndShowsEmptyFolder() throws Exception {
        TestSupport.media();
        SafeActivity activity = safe(new Intent());
        assertTrue(shown(activity) instanceof AgreeFragment);
        click(activity, R.id.btn_agree);
        pin(activity, "", "");
        // An empty PIN is rejected first, then a mismatched pair. The screen stays on AuthFragment
        // until both fields agree.
        assertEquals("PIN cannot be empty", ShadowToast.getTextOfLatestToast());
        pin(activity, "1234", "4321");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof AuthFragment);
        pin(activity, "1234", "1234");
        assertTrue(shown(activity) instanceof SafeFragment);
        // A new folder opens empty, with the empty-state title shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epty_title).getVisibility());
    }

    @Test
    public void movesTwoPicturesInFromTheLibrary() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png");
        MainActivity main = TestSupport.startMain();
        View library = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof LibraryFragment) library = fragment.getView();
        library.findViewById(R.id.select).performClick();
        RecyclerView recycler = library.findViewById(R.id.recycler);
        // Children 1 and 2 are b.png and c.png, as the asserts below confirm, leaving a.png in the
        // library.
        recycler.getChildAt(1).performClick();
        recycler.getChildAt(2).performClick();
        ArrayList<Picture> chosen = selected(library(main));
        library.findViewById(R.id.btn_safe).performClick();
        confirm();
        Intent request;
        // The first started activities may be the permission request, which has no component. The
        // loop skips them until it finds the intent that opens SafeActivity.
        do request = shadowOf(main).getNextStartedActivity(); // past the permission request
        while (request.getComponent() == null);
        SafeActivity activity = firstOpen(request.putParcelableArrayListExtra("data", chosen));

        assertEquals(2, grid(activity).getAdapter().getItemCount());
        // Moving in copies each picture into the app's files directory under its name and deletes
        // the external original.
        assertTrue(new File(activity.getFilesDir(), "b.png").exists() && new File(activity.getFilesDir(), "c.png").exists());
        assertFalse(f[1].exists() || f[2].exists());
        activity.finish();
        // The secure screen's result code is handed back to MainActivity, which must drop the
        // moved pictures, leaving only a.png.
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), null);
        TestSupport.settle();
        assertEquals(1, library(main).size());
        assertEquals(f[0].getPath(), library(main).get(0).getPicturePath());
    }

    @Test
    public void reopenAsksForThePin() throws Exception {
        TestSupport.media();
        firstOpen(new Intent()).finish();
        SafeActivity activity = safe(new Intent());
        // A wrong PIN shows a toast and keeps the PIN screen; the right one opens the folder. The
        // confirmation field is ignored on entry.
        pin(activity, "4321", "");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof AuthFragment);
        pin(activity, "1234", "");
        assertTrue(shown(activity) instanceof SafeFragment);
    }

    @Test
    public void viewsAPictureInTheFolder() throws Exception {
        SafeActivity activity = firstOpen(lock(TestSupport.media("DCIM/Camera/a.png")));
        grid(activity).getChildAt(0).performClick();
        TestSupport.settle();
        assertTrue(shown(activity) instanceof ContentDisplayFragment);
        // Inside the folder the viewer hides its move button.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.btn_move).getVisibility());
    }

    @Test
    public void deletesOneThenTheOther() throws Exception {
        SafeActivity activity = firstOpen(lock(TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png")));
        // Deletes the first cell twice. After each pass the grid, the database count and the files
        // directory all hold 1 and then 0 items, so every delete removes the row and the file.
        for (int left = 1; left >= 0; left--) {
            select(activity, 0);
            click(activity, R.id.btn_delete);
            confirm();
            assertEquals(left, grid(activity).getAdapter().getItemCount());
            assertEquals(left, DBHandler.getInstance(activity).getSafeCount());
            assertEquals(left, activity.getFilesDir().list().length);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epty_title).getVisibility());
    }

    @Test
    public void unlocksOneBackToAnAlbum() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "Pictures/Shots/c.png");
        TestSupport.startMain();
        // The library is started before locking, so that a.png and b.png leave DCIM/Camera while
        // c.png keeps Pictures/Shots as an album.
        SafeActivity activity = firstOpen(lock(f[0], f[1]));
        select(activity, 0);
        ArrayList<Picture> chosen = selected(((BaseApplication) activity.getApplication()).getDataHelper().getSafeList());
        click(activity, R.id.btn_lock_open);
        // The selection is attached as "media" after the start, for the same reason copies are
        // taken in selected, because the screen clears the live list.
        Intent request = shadowOf(activity).getNextStartedActivity().putParcelableArrayListExtra("media", chosen);
        assertEquals("SafeFragment", request.getStringExtra("source"));
        MoveCopyActivity move = Robolectric.buildActivity(MoveCopyActivity.class, request).setup().get();
        TestSupport.settle();
        RecyclerView albums = move.findViewById(R.id.folderRecycler);
        // With DCIM/Camera emptied by the lock, Pictures/Shots is the single album offered as a
        // target.
        assertEquals(1, albums.getChildCount());
        albums.getChildAt(0).findViewById(R.id.folderPic).performClick();
        TestSupport.settle();
        shadowOf(activity).receiveResult(request, shadowOf(move).getResultCode(), null);
        TestSupport.settle();

        // The unlocked picture lands next to c.png under its own name, and the folder keeps the
        // other one.
        assertTrue(new File(f[2].getParentFile(), chosen.get(0).getPicturName()).exists());
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals(1, DBHandler.getInstance(activity).getSafeCount());
    }

    @Test
    public void changesThePinFromSettings() throws Exception {
        TestSupport.media();
        SafeActivity activity = firstOpen(new Intent());
        click(activity, R.id.btn_setting);
        // The settings button reopens the PIN screen in creation mode. Confirming stores the new
        // code in the database and returns to the folder.
        pin(activity, "5678", "5678");
        assertTrue(shown(activity) instanceof SafeFragment);
        assertEquals("5678", DBHandler.getInstance(activity).getPVTCode());
    }

    @Test
    public void searchesInsideTheFolder() throws Exception {
        SafeActivity activity = firstOpen(lock(TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png")));
        click(activity, R.id.media_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.settle();
        ((SearchView) search.findViewById(R.id.search_bar)).setQuery("b.png", false);
        TestSupport.settle();
        // Search opened from the folder lists only the folder's pictures, and a query with the
        // extension matches just b.png.
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.search_data)).getAdapter().getItemCount());
    }
}
