/*
 * Drives FolderContentDisplayActivity under Robolectric through its folder grid and its
 * full-screen pager viewer. The tests cover selection, share, move and copy, lock, delete,
 * favorite, info, wallpaper, edit, slideshow, recreation and opening by a view intent. Each test
 * makes files with TestSupport.media, opens a folder with folder() or viewer(), and presses
 * buttons through click(), which settles pending work after every press so the asserts that follow
 * see the result. The dialog helpers act on the most recently shown AlertDialog, so the click that
 * opens a dialog must come before answer() or choose(). started() takes the next activity started
 * for result, so a test reads launched intents in the order they were started.
 */
package com.briverio.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briverio.gallery.adapters.ContentDisplayIndicatorAdapter;
import com.briverio.gallery.fragments.FolderContentFragment;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubs.mediastore.MediaStoreProvider;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderViewerTest {

    /**
     * The path is relative to external storage, e.g. "DCIM/Camera", and is sent as an absolute
     * folderPath with source "default". setup() runs the activity up to resumed, and settle() then
     * lets the grid load before any cell is looked up.
     */
    private static FolderContentDisplayActivity folder(String path) {
        Intent intent = new Intent().putExtra("source", "default")
                .putExtra("folderPath", new File(Environment.getExternalStorageDirectory(), path).getPath());
        FolderContentDisplayActivity a = Robolectric.buildActivity(FolderContentDisplayActivity.class, intent).setup().get();
        TestSupport.settle();
        return a;
    }

    private static View cell(Activity a, int i) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for a cell off screen or asked for before the grid has loaded.
        return ((RecyclerView) a.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Tapping a grid cell switches the activity from grid to viewer, and the tests expect the
     * tapped position i to be the pager's current item.
     */
    private static FolderContentDisplayActivity viewer(String path, int i) {
        FolderContentDisplayActivity a = folder(path);
        click(cell(a, i));
        return a;
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.imagePager);
    }

    private static void click(View v) {
        v.performClick();
        // Settling after every press lets dialogs, fragment transactions and posted work finish
        // before the test inspects views.
        TestSupport.settle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static AlertDialog dialog() {
        // This is whichever dialog was shown last, so call it only right after the click that
        // opened the intended one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        click(dialog().getButton(button));
    }

    private static void choose(int item) {
        // The position is passed as both position and id with no view; in these tests item 0 is
        // Move and item 1 is Copy.
        dialog().getListView().performItemClick(null, item, item);
        TestSupport.settle();
    }

    private static Intent started(Activity a, Class<?> target, int requestCode) {
        // This consumes the start. A null target means a chooser is expected, and the wrapped
        // EXTRA_INTENT is returned so that share tests can check the real send intent.
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        if (target == null) {
            assertEquals(Intent.ACTION_CHOOSER, next.intent.getAction());
            return next.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(target.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    private static void slideshow(Activity a, String delay) {
        // The delay is typed as raw text and not checked here, so non-numbers such as "x" can be
        // sent to test refusal.
        click(a, R.id.btn_slideshow);
        ((TextView) dialog().findViewById(R.id.input)).setText(delay);
        answer(BUTTON_POSITIVE);
    }

    private static int icon(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView's current drawable came
        // from, so icons compare as R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static FolderContentFragment grid(FolderContentDisplayActivity a) {
        // The cast only holds while the grid fragment fills R.id.displayContainer; once the viewer
        // replaces it, this throws ClassCastException.
        return (FolderContentFragment) a.getSupportFragmentManager().findFragmentById(R.id.displayContainer);
    }

    @Test
    public void gridSelectionIsNewestFirstAndSharesCopiesLocksAndDeletes() throws Exception {
        // Newer, but in a folder whose name goes on and in a subfolder: not in this grid.
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png",
                "DCIM/Camera2/d.png", "DCIM/Camera/Old/e.png");
        // Only a, b and c sit directly in DCIM/Camera, so the grid holds three cells, newest
        // first: c, b, a.
        FolderContentDisplayActivity a = folder("DCIM/Camera");
        click(a, R.id.select);
        click(cell(a, 0));
        click(cell(a, 1));
        // Cells 0 and 1 are c and b, the two newest, which is why f[2] comes before f[1].
        List<Picture> selected = grid(a).mPictureAdapter.getSelectedList();
        assertEquals(f[2].getPath(), selected.get(0).getPicturePath());
        assertEquals(f[1].getPath(), selected.get(1).getPicturePath());
        click(a, R.id.btn_share);
        // A two-item share goes through a chooser that wraps ACTION_SEND_MULTIPLE, with one stream
        // Uri for each selected picture.
        Intent send = started(a, null, MainActivity.SHARE_REQUEST_CODE);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Selection mode is entered again with R.id.select before each action is tested.
        click(a, R.id.select);
        click(cell(a, 0));
        click(a, R.id.btn_movecopy);
        choose(1);
        // Request code 5 is the one MoveCopyTest passes as MainActivity.MOVE_COPY_REQUEST_CODE;
        // choosing item 1 sends action "Copy" with a one-item media list.
        Intent copy = started(a, MoveCopyActivity.class, 5);
        assertEquals("Copy", copy.getStringExtra("action"));
        assertEquals(1, copy.getParcelableArrayListExtra("media").size());
        // Lock is pressed without reselecting; after the confirmation, SafeActivity is started for
        // result with code 26 and a "data" extra.
        click(a, R.id.btn_safe);
        answer(BUTTON_POSITIVE);
        assertTrue(started(a, SafeActivity.class, 26).hasExtra("data"));

        click(a, R.id.select);
        click(cell(a, 0));
        click(a, R.id.btn_delete);
        answer(BUTTON_POSITIVE);
        // Cell 0 is c.png, the newest, so deleting it removes f[2] and leaves two grid items.
        assertFalse(f[2].exists());
        assertEquals(2, grid(a).mPictureAdapter.getItemCount());
    }

    @Test
    public void tapOpensTheViewerThereThenSwipeStripAndFavorite() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png", "Pictures/x.png");
        // The pager lists only this folder's three files, not Pictures/x.png, and it opens on the
        // tapped position 1.
        FolderContentDisplayActivity a = viewer("DCIM/Camera", 1);
        assertEquals(3, pager(a).getAdapter().getCount());
        assertEquals(1, pager(a).getCurrentItem());
        pager(a).setCurrentItem(0);
        TestSupport.settle();
        RecyclerView strip = a.findViewById(R.id.indicatorRecycler);
        // The indicator strip follows the pager, so after setCurrentItem(0) its current index is
        // 0.
        assertEquals(0, ((ContentDisplayIndicatorAdapter) strip.getAdapter()).getCurrent());
        // Tapping the strip's third thumbnail moves the pager to page 2.
        click(strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageIndicator));
        assertEquals(2, pager(a).getCurrentItem());

        // Page 2 is a.png (pages are c, b, a), so the favorite is stored under f[0]'s path; a
        // second tap removes it and puts back the outline star.
        click(a, R.id.btn_favorite);
        assertEquals(R.drawable.ic_star_fill, icon(a, R.id.btn_favorite));
        assertTrue(DBHandler.getInstance(a).isFavorites(f[0].getPath()));
        click(a, R.id.btn_favorite);
        assertEquals(R.drawable.ic_star, icon(a, R.id.btn_favorite));
        assertFalse(DBHandler.getInstance(a).isFavorites(f[0].getPath()));
    }

    @Test
    public void viewerInfoShareThroughTheMediaProviderWallpaperEditAndMove() throws Exception {
        File c = TestSupport.media("DCIM/Camera/c.png")[0];
        // c.png is the only file, so page 0 is c.png.
        FolderContentDisplayActivity a = viewer("DCIM/Camera", 0);
        click(a, R.id.btn_info);
        String info = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The info text puts name, path, update time and size in that order with a blank line
        // between each; the time is left out of the check.
        assertTrue(info, info.startsWith("File Name: c.png\n\nFile Path: " + c.getPath() + "\n\nFile Updated: "));
        assertTrue(info, info.endsWith("File Size: 0 Mb"));
        dialog().dismiss();

        click(a, R.id.btn_share);
        Intent send = started(a, null, MainActivity.SHARE_REQUEST_CODE);
        assertEquals("image/png", send.getType());
        // Share sends a content Uri rather than a file Uri, and the resolver serves its type, its
        // exact bytes and a row for it.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ContentResolver resolver = a.getContentResolver();
        assertEquals("image/png", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(c.toPath()), in.readAllBytes());
        }
        // With a null projection, column 0 holds the display name and column 1 the size in bytes.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("c.png", cursor.getString(0));
            assertEquals(c.length(), cursor.getLong(1));
        }

        click(a, R.id.btn_wallpaper);
        // Wallpaper gets a file Uri under code 40, while edit (code 19) gets the same content Uri
        // that share produced.
        assertEquals(Uri.fromFile(c), started(a, ActivityWallpaper.class, 40).getData());
        click(a, R.id.btn_edit);
        assertEquals(uri, started(a, EditActivity.class, 19).getData());
        click(a, R.id.btn_move);
        // Item 0 picks Move. From the viewer, the single path goes as a String "media" extra, not
        // as a list of Picture objects.
        choose(0);
        Intent move = started(a, MoveCopyActivity.class, 5);
        assertEquals("Move", move.getStringExtra("action"));
        assertEquals(c.getPath(), move.getStringExtra("media"));
    }

    @Test
    public void viewerDeletesOnlyAfterConfirming() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png");
        FolderContentDisplayActivity a = viewer("DCIM/Camera", 0);
        click(a, R.id.btn_delete);
        // Cancelling leaves the file in place.
        answer(BUTTON_NEGATIVE);
        assertTrue(f[2].exists());
        click(a, R.id.btn_delete);
        pager(a).setCurrentItem(1); // a slideshow step behind the dialog
        // The dialog was opened on c.png, so c.png is deleted even though the pager now shows
        // b.png, and b.png stays.
        answer(BUTTON_POSITIVE);
        assertFalse(f[2].exists());
        assertTrue(f[1].exists());
        assertEquals(2, pager(a).getAdapter().getCount());
        assertNull(pager(a).findViewWithTag("c"));
        // Back returns to the grid, which shows the deletion: two items, and b.png is now first.
        a.onBackPressed();
        TestSupport.settle();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount());
        click(a, R.id.select);
        click(cell(a, 0));
        assertEquals(f[1].getPath(), grid(a).mPictureAdapter.getSelectedList().get(0).getPicturePath());
    }

    @Test
    public void slideshowNeedsTwoItemsAndANumericDelay() throws Exception {
        TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png", "DCIM/Camera/c.png", "DCIM/One/o.png");
        // A folder holding one item refuses the slideshow with a toast and starts nothing.
        click(viewer("DCIM/One", 0), R.id.btn_slideshow);
        assertEquals("Multiple Media File Required", ShadowToast.getTextOfLatestToast());

        FolderContentDisplayActivity a = viewer("DCIM/Camera", 0);
        // A delay that does not parse as a number fails with a toast.
        slideshow(a, "x");
        assertEquals("Failed to start Slideshow", ShadowToast.getTextOfLatestToast());
        slideshow(a, "1");
        // With delay "1", one second of idle advances one page, and the button shows the stop icon
        // while the show runs.
        idle(1);
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals(R.drawable.ic_stop, icon(a, R.id.btn_slideshow));

        // Started again from a swiped-to page: one step every 3 s from there.
        click(a, R.id.btn_slideshow);
        // The click above stopped the running show; the pager is then set back to 0 before
        // starting again.
        pager(a).setCurrentItem(0);
        slideshow(a, "3");
        // From page 0 with delay 3: at 3 s it is on page 1; at 5 s it is still on page 1, since
        // the next step is due at 6 s.
        idle(3);
        assertEquals(1, pager(a).getCurrentItem());
        idle(2);
        assertEquals(1, pager(a).getCurrentItem());
    }

    private static void idle(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs the delayed callbacks that
        // fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void viewerKeepsItsPageThroughRecreationAndAViewRebuildThenLetsGoOfTheMediaStore() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/b.png");
        // v.mp4 copies a.png's bytes, and indexing the folder makes the media store list it as a
        // video, giving three items.
        Files.copy(f[0].toPath(), new File(f[0].getParentFile(), "v.mp4").toPath());
        MediaStoreProvider.index(RuntimeEnvironment.getApplication(), f[0].getParentFile());
        ActivityController<FolderContentDisplayActivity> c = Robolectric.buildActivity(FolderContentDisplayActivity.class,
                new Intent().putExtra("source", "default").putExtra("folderPath", f[0].getParent())).setup();
        TestSupport.settle();
        click(cell(c.get(), 0));
        // Page 2 is the last of the three pages and must survive the recreation below.
        pager(c.get()).setCurrentItem(2);
        // recreate destroys and rebuilds the activity; the page index is restored, not reset to
        // the tapped cell.
        c.recreate();
        TestSupport.settle();
        assertEquals(2, pager(c.get()).getCurrentItem());
        FragmentManager fm = c.get().getSupportFragmentManager();
        Fragment viewer = fm.findFragmentById(R.id.displayContainer);
        // Detaching then attaching rebuilds the fragment's view on the same instance; the pager
        // still has three pages and stays on page 2.
        fm.beginTransaction().detach(viewer).commitNow();
        fm.beginTransaction().attach(viewer).commitNow();
        TestSupport.settle();
        assertEquals(3, pager(c.get()).getAdapter().getCount());
        assertEquals(2, pager(c.get()).getCurrentItem());
        c.pause().stop().destroy();
        // Once the activity is destroyed, no content observer may remain on the images URI, so any
        // observer it registered must have been unregistered.
        assertTrue(shadowOf(c.get().getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void lockMovesThePictureIntoTheSecureFolderAndOffTheViewer() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png", "DCIM/Camera/c.png");
        FolderContentDisplayActivity a = viewer("DCIM/Camera", 0);
        click(a, R.id.btn_lock);
        answer(BUTTON_POSITIVE);
        Intent lock = started(a, SafeActivity.class, 26);
        // The PIN "1234" is stored and showSafeAgreement is called first, so SafeActivity built
        // from the lock intent accepts that PIN on OK.
        DBHandler.getInstance(a).addPVTCode("1234");
        SharedPreferenceHelper.getInstance(a).showSafeAgreement(a);
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, lock).setup().get();
        ((TextView) safe.findViewById(R.id.pin)).setText("1234");
        click(safe, R.id.btn_ok);
        // The locked file leaves the camera folder, appears in the app's files directory, and the
        // viewer drops to one page.
        assertFalse(f[1].exists());
        assertTrue(new File(a.getFilesDir(), "c.png").exists());
        assertEquals(1, pager(a).getAdapter().getCount());
    }

    @Test
    public void videoPagePlayOpensThePlayer() throws Exception {
        File[] f = TestSupport.media("DCIM/Camera/a.png");
        File video = new File(f[0].getParentFile(), "v.mp4");
        // Listed as a video by its name; its bytes are a picture's, as Robolectric decodes no video.
        Files.copy(f[0].toPath(), video.toPath());
        MediaStoreProvider.index(RuntimeEnvironment.getApplication(), f[0].getParentFile());
        FolderContentDisplayActivity a = folder("DCIM/Camera");
        // A video cell shows the play overlay in the grid.
        assertEquals(View.VISIBLE, cell(a, 0).findViewById(R.id.video_play).getVisibility());
        click(cell(a, 0));
        // On a video page the wallpaper button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_wallpaper).getVisibility());
        // The page is tagged "v", and its play button starts VideoPlayerActivity with the file Uri
        // by a plain start, not for result.
        click(pager(a).findViewWithTag("v").findViewById(R.id.video_play));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), play.getData());
    }

    @Test
    public void imageViewIntentShowsThatImageWithoutCopyFavoriteDeleteOrSlideshow() throws Exception {
        TestSupport.media("DCIM/Camera/a.png");
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Sent without a type: the media store names it.
        FolderContentDisplayActivity a = Robolectric.buildActivity(FolderContentDisplayActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        TestSupport.settle();
        // A view intent shows just the one image, with no folder around it.
        assertEquals(1, pager(a).getAdapter().getCount());
        // These five folder actions are all hidden for a single viewed image.
        for (int id : new int[]{R.id.btn_move, R.id.btn_favorite, R.id.btn_delete, R.id.btn_slideshow, R.id.btn_lock}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        click(a, R.id.btn_share);
        // Share passes on the Uri it was given, unchanged.
        assertEquals(uri, started(a, null, MainActivity.SHARE_REQUEST_CODE).getParcelableExtra(Intent.EXTRA_STREAM));

        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png");
        a = Robolectric.buildActivity(FolderContentDisplayActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/png")).setup().get();
        TestSupport.settle();
        // Opened from a file Uri with an explicit type, the page is tagged with the full file name
        // "a.png".
        assertTrue(pager(a).findViewWithTag("a.png") != null);
        // Neither a folder nor an image: nothing to show, and no crash.
        Robolectric.buildActivity(FolderContentDisplayActivity.class, new Intent()).setup();
    }
}
