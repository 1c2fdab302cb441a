/*
 * Checks MainActivity under Robolectric. The albums list groups media by folder, shows a count and
 * the newest file as cover for each, and puts a "Secure Folder" row first. The tests also cover
 * opening an album, renaming by long press, the back sheet, tab switching, denied storage
 * permission and the empty state. Each test seeds files with TestSupport.media and starts the
 * activity with TestSupport.startMain. The helpers then read rows by their shown folder name, and
 * album() only searches rows that are laid out.
 */
package com.briverio.gallery;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briverio.gallery.fragments.EndFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Two files in Camera and one in Shots, so the counts expected are 2 and 1.
     */
    private static final String[] TWO_FOLDERS = {"DCIM/Camera/a.png", "DCIM/Camera/b.png", "Pictures/Shots/c.png"};

    @Test
    public void albumsListEachFolderWithCountAndNewestCoverAndTheSecureFolder() throws Exception {
        TestSupport.media(TWO_FOLDERS);
        RecyclerView list = TestSupport.startMain().findViewById(R.id.folderRecycler);

        // Three rows: the secure folder plus one per media folder.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Secure Folder", text(list.getChildAt(0), R.id.folderName));
        assertEquals("2", text(album(list, "Camera"), R.id.folderSize));
        assertEquals("1", text(album(list, "Shots"), R.id.folderSize));
        // TestSupport.media colours file i rgb(40 * i, 120, 200): b.png and c.png are the newest
        assertEquals(Color.rgb(40, 120, 200), cover(album(list, "Camera"), Color.rgb(40, 120, 200)));
        assertEquals(Color.rgb(80, 120, 200), cover(album(list, "Shots"), Color.rgb(80, 120, 200)));
    }

    @Test
    public void tappingAnAlbumOpensItsGridAndTheSecureFolderOpensSafeActivity() throws Exception {
        File[] files = TestSupport.media(TWO_FOLDERS);
        MainActivity activity = TestSupport.startMain();
        RecyclerView list = activity.findViewById(R.id.folderRecycler);

        // Tapping the cover starts the folder screen with the album's directory as folderPath and
        // its name as folderName.
        album(list, "Camera").findViewById(R.id.folderPic).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderContentDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(files[0].getParent(), intent.getStringExtra("folderPath"));
        assertEquals("Camera", intent.getStringExtra("folderName"));
        // Building that very intent shows a grid of Camera's two files and the folder name in
        // R.id.foldername.
        FolderContentDisplayActivity grid = Robolectric.buildActivity(FolderContentDisplayActivity.class, intent).setup().get();
        TestSupport.settle();
        assertEquals(2, ((RecyclerView) grid.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Camera", text(grid.getWindow().getDecorView(), R.id.foldername));

        // The first row is the secure folder, and it opens SafeActivity for result.
        list.getChildAt(0).findViewById(R.id.folderPic).performClick();
        assertEquals(SafeActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void longPressRenamesTheFolderAndAnEmptyNameIsRefused() throws Exception {
        File[] files = TestSupport.media("Pictures/Shots/c.png");
        MainActivity activity = TestSupport.startMain();
        RecyclerView list = activity.findViewById(R.id.folderRecycler);

        // A long press shows a dialog with an EditText prefilled with the current folder name.
        EditText name = rename(album(list, "Shots"));
        assertEquals("Shots", name.getText().toString());
        // A name of only a space is treated as empty and refused, and the file stays where it was.
        name.setText(" ");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Folder name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(files[0].exists());

        rename(album(list, "Shots")).setText("Trips");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // A rename moves the directory: c.png now lives in Pictures/Trips, and the list shows
        // Trips and no longer Shots.
        assertFalse(files[0].exists());
        assertTrue(new File(files[0].getParentFile().getParentFile(), "Trips/c.png").exists());
        assertEquals("1", text(album(list, "Trips"), R.id.folderSize));
        assertNull(album(list, "Shots"));
    }

    @Test
    public void backShowsTheExitSheetWhereStayKeepsAndExitFinishes() throws Exception {
        TestSupport.media();
        MainActivity activity = TestSupport.startMain();

        EndFragment sheet = back(activity);
        // Stay dismisses the sheet and keeps the activity running.
        sheet.requireView().findViewById(R.id.btn_stay).performClick();
        TestSupport.settle();
        assertFalse(sheet.isAdded());
        assertFalse(activity.isFinishing());

        back(activity).requireView().findViewById(R.id.btn_exit).performClick();
        // Exit finishes the activity at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomNavigationAndSwipingSwitchTabs() throws Exception {
        TestSupport.media();
        MainActivity activity = TestSupport.startMain();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ViewPager pager = activity.findViewById(R.id.frame);

        // a swipe to the left, from Albums
        pager.beginFakeDrag();
        // A drag of 60% of the width to the left lands on page 1, and the bottom navigation
        // follows to the library item.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.navigation_library, navigation.getSelectedItemId());

        // Tapping a navigation item moves the pager to its tab, here page 2.
        navigation.findViewById(R.id.navigation_favorite).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void deniedStoragePermissionShowsThePermissionViews() throws Exception {
        TestSupport.media("DCIM/Camera/a.png");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(TestSupport.STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissions_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enable_permission).getVisibility());
        // With storage denied, the permission views show and no album rows are laid out.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.folderRecycler)).getChildCount());

        activity.findViewById(R.id.enable_permission).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button asks for storage access, with WRITE_EXTERNAL_STORAGE as the
        // first requested permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // If every permission is denied again, a toast appears and the app details settings open
        // for this package.
        activity.onRequestPermissionsResult(MainActivity.CODE_PERMISSIONS, TestSupport.STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Storage Permission required", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.briverio.gallery"), settings.getData());
    }

    @Test
    public void privateFilesAreLeftOutAndNoMediaShowsTheEmptyViews() throws Exception {
        TestSupport.media();
        File hidden = new File(RuntimeEnvironment.getApplication().getFilesDir(), "safe/x.png");
        hidden.getParentFile().mkdirs();
        assertTrue(hidden.createNewFile());
        // The file in the app's private files directory is indexed into the media store (index
        // returns 1), yet it must not become an album.
        assertEquals(1, MediaStoreProvider.index(RuntimeEnvironment.getApplication(), hidden.getParentFile()));
        MainActivity activity = TestSupport.startMain();
        RecyclerView list = activity.findViewById(R.id.folderRecycler);
        // Only the secure folder row remains, the empty title shows, and the permission text stays
        // hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epty_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permissions_text).getVisibility());
    }

    private static View album(RecyclerView list, String name) {
        // Only attached child views are searched, not adapter items, so a row scrolled out of view
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.folderName))) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The centre pixel of the album's cover as drawn, once Glide has set it (its cross-fade runs on the paused clock). */
    private static int cover(View album, int expected) throws Exception {
        ImageView pic = album.findViewById(R.id.folderPic);
        // The view must already be laid out with a nonzero size, since createBitmap throws for a
        // width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        int pixel = 0;
        // At most 50 rounds: the real 50 ms sleep gives background loading time, and 100 ms of
        // looper idle runs what it posts and the cross-fade. The loop stops as soon as the centre
        // pixel matches.
        for (int i = 0; i < 50 && pixel != expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pic.draw(new Canvas(bitmap));
            pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return pixel;
    }

    private static EditText rename(View album) {
        album.findViewById(R.id.folderPic).performLongClick();
        // The rename field is taken as the first child of the dialog's R.id.custom container.
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    private static EndFragment back(MainActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its fragment tag, and it must be showing before the caller presses
        // a button on it.
        EndFragment sheet = (EndFragment) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        return sheet;
    }
}
