/*
 * Exercises MoveCopyActivity: moving or copying one or two pictures into a chosen album, creating
 * a new folder as the target, failing on a missing target, and refusing requests that lack extras.
 * open() starts MainActivity and records a startActivityForResult, then builds MoveCopyActivity
 * separately from the same intent. libraryAfter() later feeds the result back into that
 * MainActivity. albums() and libraryAfter() read state from mMain, so both need open() called
 * first in the test.
 */
package com.briverio.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.fragments.AlbumFragment;
import com.briverio.gallery.models.Folder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;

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
public class MoveCopyTest {

    /**
     * Set by each open() call; albums() and libraryAfter() use whichever MainActivity was started
     * last.
     */
    private MainActivity mMain;

    // Starts MoveCopyActivity from MainActivity with request code 5, as the app's screens do.
    private MoveCopyActivity open(Intent intent) {
        mMain = TestSupport.startMain();
        // setClass changes the passed intent itself, so the recorded request and the activity
        // built next share one intent; receiveResult later finds the request by that intent.
        mMain.startActivityForResult(intent.setClass(mMain, MoveCopyActivity.class), MainActivity.MOVE_COPY_REQUEST_CODE);
        MoveCopyActivity activity = Robolectric.buildActivity(MoveCopyActivity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static void clickAlbum(MoveCopyActivity activity, String name) {
        RecyclerView recycler = activity.findViewById(R.id.folderRecycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            // Every row whose shown name matches is clicked, not just the first.
            if (name.contentEquals(((TextView) item.findViewById(R.id.folderName)).getText()))
                item.findViewById(R.id.folderPic).performClick();
        }
        TestSupport.settle();
    }

    // Hands the finished activity's result to MainActivity and returns what its library then lists.
    private String libraryAfter(MoveCopyActivity activity) {
        assertTrue(activity.isFinishing());
        // getIntent() of the built activity is the intent recorded in open(), which lets
        // MainActivity get the result under its request code.
        shadowOf(mMain).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), null);
        TestSupport.settle();
        StringBuilder paths = new StringBuilder();
        // Paths are joined with spaces, so tests check them with contains.
        for (Section section : ((BaseApplication) mMain.getApplication()).getDataHelper().getSectionList())
            for (Picture picture : section.getPictureList()) paths.append(picture.getPicturePath()).append(' ');
        return paths.toString();
    }

    // The albums as the media store now groups them.
    private String albums() {
        StringBuilder names = new StringBuilder();
        for (Folder folder : AlbumFragment.getPicturePaths(mMain))
            names.append(folder.getFolderName()).append('=').append(folder.getNumberOfMedia()).append(' ');
        return names.toString().trim();
    }

    private static Intent single(String action, File file) {
        // A single request sends the path as a String and names ContentDisplayFragment as the
        // source.
        return new Intent().putExtra("action", action).putExtra("media", file.getAbsolutePath()).putExtra("source", "ContentDisplayFragment");
    }

    @Test
    public void movesOnePictureToAnotherAlbum() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "Pictures/Shots/c.png");
        MoveCopyActivity activity = open(single("Move", f[0]));
        clickAlbum(activity, "Shots");

        assertEquals(MainActivity.MOVE_RESULT_CODE, shadowOf(activity).getResultCode());
        File moved = new File(f[1].getParentFile(), "a.png");
        assertTrue(moved.exists() && !f[0].exists());
        // After the move Camera is empty and drops out, so only Shots remains, now with 2 items.
        assertEquals("Shots=2", albums());
        String library = libraryAfter(activity);
        assertTrue(library, library.contains(moved.getPath()) && !library.contains(f[0].getPath()));
    }

    @Test
    public void aSingleMoveOrCopyThatFailsSaysSoAndEndsWithoutAResult() throws Exception {
        for (String action : new String[]{"Move", "Copy"}) {
            File[] f = TestSupport.media("DCIM/Camera/a.png", "Pictures/Shots/c.png");
            MoveCopyActivity activity = open(single(action, f[0]));
            // The album's folder is gone from the disk, though still listed.
            assertTrue(f[1].delete() && f[1].getParentFile().delete());
            clickAlbum(activity, "Shots");
            // The toast uses the lowercased action, e.g. "Couldn't move this media file", and the
            // activity ends with RESULT_CANCELED and the source untouched.
            assertEquals("Couldn't " + action.toLowerCase() + " this media file", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(f[0].exists());
        }
    }

    @Test
    public void copiesTwoPictures() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "Pictures/Shots/c.png");
        ArrayList<Picture> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) pictures.add(new Picture(f[i].getName(), f[i].getAbsolutePath(), "1", null));
        // A multi request carries Picture objects as a parcelable list instead of one path.
        MoveCopyActivity activity = open(new Intent().putExtra("action", "Copy").putExtra("multi", true)
                .putExtra("source", "LibraryFragment").putParcelableArrayListExtra("media", pictures));
        clickAlbum(activity, "Shots");

        assertEquals(MainActivity.COPY_RESULT_CODE, shadowOf(activity).getResultCode());
        assertTrue(f[0].exists() && f[1].exists());
        // Copies leave the sources: Camera keeps 2 and Shots rises from 1 to 3.
        assertEquals("Camera=2 Shots=3", albums());
        assertTrue(libraryAfter(activity).contains(new File(f[2].getParentFile(), "b.png").getPath()));
    }

    @Test
    public void createsNewFolderAndMovesIntoIt() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png");
        MoveCopyActivity activity = open(single("Move", f[0]));
        // The empty name is tried first and refused without finishing; "Trips" then creates the
        // folder and moves a.png into it.
        for (String name : new String[]{"", "Trips"}) {
            activity.findViewById(R.id.new_folder).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            if (name.isEmpty()) {
                assertEquals("Folder name cannot be empty", ShadowToast.getTextOfLatestToast());
                assertFalse(activity.isFinishing());
            }
        }
        assertEquals(MainActivity.MOVE_RESULT_CODE, shadowOf(activity).getResultCode());
        // Camera is emptied by the move, so Trips is the only album.
        assertEquals("Trips=1", albums());
    }

    @Test
    public void requestWithoutActionOrMediaIsRefused() throws Exception {
        TestSupport.media();
        // Each request lacks either an action or media, and each one makes the activity finish
        // with the same toast.
        Intent[] requests = {new Intent().putExtra("media", "/x.png"), new Intent().putExtra("action", "Move"),
                new Intent().putExtra("action", "Copy").putExtra("multi", true)};
        for (Intent request : requests) {
            assertTrue(open(request).isFinishing());
            assertEquals("File and action required to complete this", ShadowToast.getTextOfLatestToast());
        }
    }
}
