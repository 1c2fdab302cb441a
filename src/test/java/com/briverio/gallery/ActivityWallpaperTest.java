/*
 * Robolectric tests that walk ActivityWallpaper from an ACTION_ATTACH_DATA intent through the crop
 * screen it starts, the three-choice target dialog, and the shadow WallpaperManager it writes to.
 * Each test opens the activity on a seeded picture, drives CropImageActivity by hand and feeds its
 * result back, then picks a dialog item or cancels. Assertions read the stored bitmap per
 * wallpaper flag, the activity's result code and finishing state, and the latest toast, which the
 * tests expect only when a fake task lists the activity as its root.
 */
package com.briverio.gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityWallpaperTest {

    /**
     * A null file gives an intent with no data URI; setup() runs the activity through resume, so
     * anything it does on start has happened before this returns.
     */
    private static ActivityWallpaper open(File file) {
        return Robolectric.buildActivity(ActivityWallpaper.class,
                new Intent(Intent.ACTION_ATTACH_DATA, file == null ? null : Uri.fromFile(file))).setup().get();
    }

    /** Drives the crop screen the activity starts: its button, then its result back to the activity. */
    private static void crop(ActivityWallpaper activity) {
        // The crop request is read from the activity's started-for-result queue; its intent starts
        // CropImageActivity with the same extras and is reused in receiveResult so the result is
        // matched back to that request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The crop screen's own result code and intent go back unchanged, so an error code from it
        // reaches the activity as-is.
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * The position is passed as both position and id; settling afterwards lets the chosen action
     * finish before the caller asserts.
     */
    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        TestSupport.settle();
    }

    /**
     * Returns null for a flag that was never set, which the tests use to prove a target was left
     * untouched.
     */
    private static Bitmap wallpaper(Context context, int which) {
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(which);
    }

    @Test
    public void cropsAt9by16ThenSetsTheHomeScreen() throws Exception {
        ActivityWallpaper activity = open(TestSupport.media("Pictures/Trip/a.png")[0]);
        crop(activity);
        // The three items are the order choose() indexes: 0 home screen, 1 lock screen, 2 both.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("HomeScreen LockScreen Both", list.getAdapter().getItem(0) + " "
                + list.getAdapter().getItem(1) + " " + list.getAdapter().getItem(2));

        choose(0);
        // The 40x30 picture cropped at 9:16.
        Bitmap home = wallpaper(activity, WallpaperManager.FLAG_SYSTEM);
        // Full height 30 is kept and width is 30 × 9 / 16 = 16.875, which comes out as 16.
        assertEquals("16x30", home.getWidth() + "x" + home.getHeight());
        // Choosing only the home screen must leave the lock flag empty.
        assertNull(wallpaper(activity, WallpaperManager.FLAG_LOCK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Not its task's root here, so no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockScreenThenBothAndTheToastAsTaskRoot() throws Exception {
        File file = TestSupport.media("Pictures/Trip/a.png")[0];
        ActivityWallpaper activity = open(file);
        // A shadow task whose base activity is ActivityWallpaper makes the activity its task's
        // root, the case where the toast is expected.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(activity, ActivityWallpaper.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        crop(activity);
        choose(1);
        // The lock screen gets the same 16-wide crop while the home screen stays unset.
        assertEquals(16, wallpaper(activity, WallpaperManager.FLAG_LOCK).getWidth());
        assertNull(wallpaper(activity, WallpaperManager.FLAG_SYSTEM));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        // A fresh activity on the same file; choosing item 2 writes the crop to both flags.
        activity = open(file);
        crop(activity);
        choose(2);
        assertEquals(16, wallpaper(activity, WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(16, wallpaper(activity, WallpaperManager.FLAG_LOCK).getWidth());
    }

    @Test
    public void cancelFinishesWithNoResult() throws Exception {
        ActivityWallpaper activity = open(TestSupport.media("Pictures/Trip/a.png")[0]);
        crop(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // Cancelling the dialog finishes without a result intent and without touching any
        // wallpaper.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertNull(wallpaper(activity, WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aCancelledOrFailedCropFinishesCancelled() throws Exception {
        File[] files = TestSupport.media("Pictures/Trip/a.png", "Pictures/Trip/b.png");
        ActivityWallpaper activity = open(files[0]);
        // Cancels the crop request directly, without starting the crop screen, with a null result
        // intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // An undecodable picture: the crop screen answers with its error code.
        new java.io.FileOutputStream(files[1]).close();
        activity = open(files[1]);
        crop(activity);
        // A failed crop finishes the activity as cancelled and never shows the target dialog.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noPhotoClosesTheScreen() throws Exception {
        TestSupport.media();
        // With no data URI the activity toasts and finishes during setup.
        ActivityWallpaper activity = open(null);
        assertEquals("No Photo Provided", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
