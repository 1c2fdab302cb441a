/*
 * Robolectric tests of EditActivity opened by ACTION_EDIT on one seeded picture. Helpers read the
 * bitmap in edit_image, click a filter thumbnail, click buttons, and drive the crop screen and
 * return its result, each settling before checks. The tests cover the filter list, applying a
 * filter, saving only after an edit and indexing the saved file, reapplying the filter after a
 * crop, confirming before sharing an edited picture, leaving with a filter pending, and exact
 * pixel results of two filters.
 */
package com.briverio.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.adapters.FilterAdapter;
import com.briverio.gallery.utils.FilterSamples;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
public class EditActivityTest {

    /**
     * Opens on a file URI and settles before returning, so callers read the view in its loaded
     * state.
     */
    private static EditActivity open() throws Exception {
        File file = TestSupport.media("Pictures/Trip/a.png")[0];
        EditActivity activity = Robolectric.buildActivity(EditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup().get();
        TestSupport.settle();
        return activity;
    }

    /**
     * Assumes edit_image holds a BitmapDrawable; the cast fails otherwise.
     */
    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_image)).getDrawable()).getBitmap();
    }

    /** Clicks the thumbnail at position (9 is Adele, a grey filter). */
    private static void pick(EditActivity activity, int position) {
        // Scrolling first is needed because findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        RecyclerView recycler = activity.findViewById(R.id.filterRecycler);
        recycler.scrollToPosition(position);
        TestSupport.settle();
        ((FilterAdapter.FiltersViewHolder) recycler.findViewHolderForAdapterPosition(position)).thumbnail.performClick();
        TestSupport.settle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.settle();
    }

    /**
     * True only when red, green and blue are equal.
     */
    private static boolean grey(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void opensWithSeventeenThumbnails() throws Exception {
        EditActivity activity = open();
        // The adapter lists seventeen filters.
        assertEquals(17, ((RecyclerView) activity.findViewById(R.id.filterRecycler)).getAdapter().getItemCount());
        // Before any filter the view shows the source picture's own colour.
        assertEquals(Color.rgb(0, 120, 200), shown(activity).getPixel(10, 10));
    }

    @Test
    public void pickingAFilterChangesThePicture() throws Exception {
        EditActivity activity = open();
        pick(activity, 9);
        assertTrue(grey(shown(activity).getPixel(10, 10)));
    }

    @Test
    public void saveWritesANewIndexedFileOnlyAfterAnEdit() throws Exception {
        EditActivity activity = open();
        // With no edit yet, save only toasts and writes nothing.
        click(activity, R.id.save);
        assertEquals("No updates made", ShadowToast.getTextOfLatestToast());

        // Any filter counts as an edit; position 1 is enough to enable saving.
        pick(activity, 1);
        click(activity, R.id.save);
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text.startsWith("Photo Saved: "));
        // The toast ends with the saved path in URI-encoded form, so it is decoded before building
        // the File.
        File saved = new File(Uri.decode(text.substring("Photo Saved: ".length())));
        assertTrue(saved.exists() && saved.getParent().endsWith("Pictures/Photos Editor"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Querying the media store by the DATA column and finding exactly one row shows the new
        // file was indexed.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{saved.getAbsolutePath()}, null)) {
            assertEquals(1, cursor.getCount());
        }
        // The saved file is the new unedited original: a crop of it does not filter it again.
        click(activity, R.id.save);
        // After a save the edit state resets, so saving again reports no updates.
        assertEquals("No updates made", ShadowToast.getTextOfLatestToast());
        // Both bitmaps are compared as ARGB_8888 copies because sameAs returns false when configs
        // differ.
        assertTrue(crop(activity).sameAs(shown(activity).copy(Bitmap.Config.ARGB_8888, false)));
    }

    @Test
    public void leavingWhileAFilterIsStillQueuedIsQuiet() throws Exception {
        File file = TestSupport.media("Pictures/Trip/a.png")[0];
        final ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup();
        TestSupport.settle();
        final EditActivity activity = controller.get();
        assertEquals(Collections.emptyList(), TestSupport.whileWorkerBusy(new Runnable() {
            @Override
            public void run() {
                // Calls the click handler directly, then pauses, stops and destroys the activity
                // in the same runnable, so the filter is still pending when it goes away.
                activity.onFilterItemClick(FilterSamples.getAdeleFilter(activity), "Adele");
                controller.pause().stop().destroy();
            }
        }));
    }

    /** Clicks crop, drives the crop screen it starts and hands its result back; returns the cropped picture. */
    private static Bitmap crop(EditActivity activity) {
        click(activity, R.id.btn_crop);
        // The started-for-result intent drives CropImageActivity and is reused so the result is
        // matched to the crop request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The result intent carries the URI of the file the crop screen wrote.
        Intent data = shadowOf(crop).getResultIntent();
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), data);
        TestSupport.settle();
        // Decodes the crop screen's own output file, independent of what the activity then shows.
        return BitmapFactory.decodeFile(CropImage.getActivityResult(data).getUri().getPath());
    }

    @Test
    public void cropShowsTheCroppedPictureWithTheFilterAppliedAgain() throws Exception {
        EditActivity activity = open();
        // With no filter picked, the crop is shown as-is.
        assertTrue(crop(activity).sameAs(shown(activity).copy(Bitmap.Config.ARGB_8888, false)));

        // After Adele the crop is shown at the cropped width and still grey, so the filter was
        // applied again to the crop.
        pick(activity, 9);
        assertEquals(crop(activity).getWidth(), shown(activity).getWidth());
        assertTrue(grey(shown(activity).getPixel(10, 10)));
    }

    @Test
    public void shareOpensTheChooserAndAsksFirstAfterAnEdit() throws Exception {
        EditActivity activity = open();
        // With no edit, share starts the chooser at once; the SEND intent is the chooser's
        // EXTRA_INTENT and carries a stream.
        click(activity, R.id.btn_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        pick(activity, 2);
        click(activity, R.id.btn_share);
        // After an edit nothing starts until the dialog's positive button is clicked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Confirming starts the chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noPhotoClosesTheEditor() throws Exception {
        TestSupport.media();
        // An intent with no data makes the editor toast and finish during setup.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent()).setup().get();
        assertEquals("No Photo Provided", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filtersChangeThePixelsTheyShould() throws Exception {
        TestSupport.media();
        Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        // A uniform colour makes every pixel equal, so (4, 4) stands for the whole image; the
        // expected 122 is 122.8 truncated, not rounded, and a mutable copy is filtered so this
        // bitmap can be erased to white and reused.
        bitmap.eraseColor(Color.rgb(200, 100, 50));
        // Adele: saturation 0, then contrast 1.3: grey of (200, 100, 50) is 124, (124 - 128) * 1.3 + 128 = 122.8.
        assertEquals(Color.rgb(122, 122, 122), FilterSamples.getAdeleFilter(RuntimeEnvironment.getApplication())
                .processFilter(bitmap.copy(Bitmap.Config.ARGB_8888, true)).getPixel(4, 4));
        // Star Lit's vignette (160) darkens white corners to 255 * (1 - 160 / 255) = 95, not the centre.
        bitmap.eraseColor(Color.WHITE);
        // The white 9×9 bitmap puts the corner (0, 0) farthest from the centre (4, 4).
        Bitmap starLit = FilterSamples.getStarLitFilter(RuntimeEnvironment.getApplication()).processFilter(bitmap);
        // The centre keeps almost all of its white.
        assertTrue(Color.red(starLit.getPixel(4, 4)) > 250);
        // The delta of 1 allows rounding either way around 95.
        assertEquals(95, Color.red(starLit.getPixel(0, 0)), 1);
    }
}
