/*
 * Shows one photo taken from the intent's data URI and lets the user preview filters, crop or
 * rotate, share and save it. Glide loads the URI into the image view and stores the bitmap in
 * mBitmap, then queues loadFilters on the application task manager to build filter thumbnails for
 * the horizontal list. Filter clicks and crop results both render onto the view from mBitmap, with
 * the filter work done on a worker thread. The fields updated, selectedFilter and mFilter record
 * how the shown image differs from the loaded file. Saving writes the displayed bitmap, makes the
 * saved file the new mUri and reloads it as an unedited photo; onDestroy nulls the views and
 * bitmap, and the worker tasks check for that before touching them.
 */
package com.briverio.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.briverio.gallery.adapters.FilterAdapter;
import com.briverio.gallery.fragments.LibraryFragment;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AudienceNetworkHelper;
import com.briverio.gallery.helpers.FilterHelper;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.FilterItem;
import com.briverio.gallery.utils.FilterCallback;
import com.briverio.gallery.utils.FilterSamples;
import com.briverio.gallery.utils.GlideApp;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

public class EditActivity extends AppCompatActivity implements FilterCallback {
    /**
     * Request code passed to MediaUtils.shareURI on both share paths; onActivityResult matches it
     * to count a finished share flow.
     */
    public static final int SHARE_REQUEST_CODE = 25;
    private ImageButton btn_crop, mBack, btn_share, btnEdit;
    private Button btn_save;
    /**
     * True once a crop has been applied to the shown image; together with selectedFilter it
     * decides whether save and share treat the photo as edited. onCreate sets it before any click
     * can read it, since unboxing a null Boolean would throw.
     */
    private Boolean updated;
    private ImageView mImage;
    private ProgressBar mLoader;
    /**
     * File the screen works on: crop and share read from it, and a save points it at the newly
     * written file.
     */
    private Uri mUri;
    /**
     * Name passed with the last filter click; the photo counts as unedited only while this equals
     * "Original" and updated is false.
     */
    private String selectedFilter;
    /**
     * Unfiltered source for filters and thumbnails, either the Glide result for mUri or the image
     * after a crop. Each filter starts from this bitmap, so picking a second filter replaces the
     * first instead of stacking on it.
     */
    private Bitmap mBitmap;
    /**
     * Last filter picked, kept so it can be re-applied after a crop. Null until a filter item is
     * clicked, and again once a save or a new photo makes the shown image the unedited source.
     */
    private Filter mFilter;
    private RecyclerView mFilterRecycler;

    static {
        // Loaded once when the class initializes, before any Filter here processes a bitmap.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Builds the filter thumbnail set off the UI thread; bindDataToAdapter queues it after each
     * image load and after a save.
     */
    Runnable loadFilters = new Runnable() {
        @Override
        public void run() {

            final FilterItem
                    original = new FilterItem(),
                    whisper = new FilterItem(),
                    starLit = new FilterItem(),
                    blueMess = new FilterItem(),
                    struck = new FilterItem(),
                    lime = new FilterItem(),
                    amazon = new FilterItem(),
                    audrey = new FilterItem(),
                    cruz = new FilterItem(),
                    metropolis = new FilterItem(),
                    adele = new FilterItem(),
                    rise = new FilterItem(),
                    mars = new FilterItem(),
                    april = new FilterItem(),
                    haan = new FilterItem(),
                    oldMan = new FilterItem(),
                    clarendon = new FilterItem();

            // The thumb list is held through FilterHelper's static calls and is refilled on each
            // run, so it is emptied before this set is added.
            FilterHelper.clearThumbs();

            // The first entry gets no filter or name here; it stands for the unfiltered photo.
            FilterHelper.addThumb(original);

            clarendon.filter = FilterSamples.getClarendon(EditActivity.this);
            clarendon.filter_name = EditActivity.this.getString(R.string.clarendon);
            FilterHelper.addThumb(clarendon);

            whisper.filter = FilterSamples.getNightWhisperFilter(EditActivity.this);
            whisper.filter_name = EditActivity.this.getString(R.string.whisper);
            FilterHelper.addThumb(whisper);

            starLit.filter = FilterSamples.getStarLitFilter(EditActivity.this);
            starLit.filter_name = EditActivity.this.getString(R.string.starlit);
            FilterHelper.addThumb(starLit);

            lime.filter = FilterSamples.getLimeStutterFilter(EditActivity.this);
            lime.filter_name = EditActivity.this.getString(R.string.lime);
            FilterHelper.addThumb(lime);

            struck.filter = FilterSamples.getAweStruckVibeFilter(EditActivity.this);
            struck.filter_name = EditActivity.this.getString(R.string.struck);
            FilterHelper.addThumb(struck);

            blueMess.filter = FilterSamples.getBlueMessFilter(EditActivity.this);
            blueMess.filter_name = EditActivity.this.getString(R.string.bluemess);
            FilterHelper.addThumb(blueMess);

            amazon.filter = FilterSamples.getAmazonFilter(EditActivity.this);
            amazon.filter_name = EditActivity.this.getString(R.string.amazon);
            FilterHelper.addThumb(amazon);

            oldMan.filter = FilterSamples.getOldManFilter(EditActivity.this);
            oldMan.filter_name = EditActivity.this.getString(R.string.oldman);
            FilterHelper.addThumb(oldMan);

            adele.filter = FilterSamples.getAdeleFilter(EditActivity.this);
            adele.filter_name =EditActivity.this. getString(R.string.adele);
            FilterHelper.addThumb(adele);

            cruz.filter = FilterSamples.getCruzFilter(EditActivity.this);
            cruz.filter_name = EditActivity.this.getString(R.string.cruz);
            FilterHelper.addThumb(cruz);

            metropolis.filter = FilterSamples.getMetropolis(EditActivity.this);
            metropolis.filter_name = EditActivity.this.getString(R.string.metropolis);
            FilterHelper.addThumb(metropolis);

            audrey.filter = FilterSamples.getAudreyFilter(EditActivity.this);
            audrey.filter_name =EditActivity.this. getString(R.string.audrey);
            FilterHelper.addThumb(audrey);

            rise.filter = FilterSamples.getRiseFilter(EditActivity.this);
            rise.filter_name =EditActivity.this. getString(R.string.rise);
            FilterHelper.addThumb(rise);

            mars.filter = FilterSamples.getMarsFilter(EditActivity.this);
            mars.filter_name = EditActivity.this.getString(R.string.mars);
            FilterHelper.addThumb(mars);

            april.filter = FilterSamples.getAprilFilter(EditActivity.this);
            april.filter_name = EditActivity.this.getString(R.string.april);
            FilterHelper.addThumb(april);

            haan.filter = FilterSamples.getHaanFilter(EditActivity.this);
            haan.filter_name = EditActivity.this.getString(R.string.haan);
            FilterHelper.addThumb(haan);

            // Thumbnails are rendered from a mutable ARGB_8888 copy, so the displayed source
            // bitmap is never written to. A screen closed meanwhile has dropped its bitmap and views.
            final Bitmap source = mBitmap;
            if (source == null) return;
            final List<FilterItem> thumbs = FilterHelper.processThumbs(getApplicationContext(), source.copy(Bitmap.Config.ARGB_8888, true));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The thumbnails were built on a pool thread, so the screen may have closed
                    // since then; otherwise the loader shown by bindDataToAdapter is hidden here.
                    if (isDestroyed()) return;
                    RecyclerView.Adapter adapter = new FilterAdapter(thumbs, EditActivity.this);
                    mFilterRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mLoader.setVisibility(View.GONE);
                }
            });

        }
    };

    /**
     * Writes whatever the image view currently shows, so the saved file carries the applied crop
     * and filter rather than mBitmap alone.
     */
    Runnable savePhoto = new Runnable() {
        @Override
        public void run() {
            // Read once into a local so a concurrent onDestroy cannot null the field between the
            // check and the use.
            final ImageView image = mImage;
            if (image == null) return;
            final Uri savedUri = MediaUtils.saveImage(((BitmapDrawable) image.getDrawable()).getBitmap(), getApplicationContext(), "Photos Editor", "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    try {
                        // Tells the library list to refresh so the new file shows up there.
                        LocalBroadcastManager.getInstance(EditActivity.this).sendBroadcast(new Intent(LibraryFragment.UPDATE_LIST));
                        Toast.makeText(getApplicationContext(), "Photo Saved: " + savedUri.getEncodedPath(), Toast.LENGTH_LONG).show();
                        // The saved file becomes the new source. It is reloaded through Glide and
                        // the edit state is reset, so a later crop starts from it and does not
                        // re-apply a filter that is already baked into the file.
                        mUri = savedUri;
                        setupURI(mUri);
                        updated = false;
                        selectedFilter = "Original";
                        mFilter = null;
                        bindDataToAdapter();
                    } catch (Exception e) {
                        Logs.printLogs("EditActivity 2", e.toString() + " " + savedUri.getPath());
                    }
                }
            });
        }
    };

    /**
     * Shows the loader and queues loadFilters; the loader is hidden once the thumbnails are bound.
     */
    private void bindDataToAdapter() {
        mLoader.setVisibility(View.VISIBLE);
        ((BaseApplication) getApplication()).getTaskManager().executeTask(loadFilters);
    }

    /**
     * Lays the filter list out horizontally, left to right, starting at the first item.
     */
    private void initHorizontalList() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.scrollToPosition(0);
        mFilterRecycler.setLayoutManager(layoutManager);
        mFilterRecycler.setHasFixedSize(true);
    }

    /**
     * With no data in the intent the screen closes after a toast, so nothing is loaded and mUri
     * stays null.
     */
    private void newIntent(Intent intent) {

            mUri = intent.getData();
            if (mUri == null){
                Toast.makeText(this, "No Photo Provided", Toast.LENGTH_SHORT).show();
                finish();
            }else {
                setupURI(mUri);
            }

    }

    /**
     * Refuses when nothing changed. For example, a freshly opened photo has updated false and
     * selectedFilter "Original". A crop, or a filter click that passes another name, lets the save
     * go ahead, and savePhoto then runs off the UI thread.
     */
    private void save() {

        if (!updated && selectedFilter.equals("Original")) {
            Toast.makeText(this, "No updates made", Toast.LENGTH_LONG).show();
            return;
        }
        // RESULT_OK is set before the background save finishes, so the caller gets a success
        // result even if the screen closes first.
        setResult(RESULT_OK);
        mLoader.setVisibility(View.VISIBLE);
        AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_edit_save),"");
        ((BaseApplication) getApplication()).getTaskManager().executeTask(savePhoto);
    }

    /**
     * The time-based signature gives each load a new Glide cache key, so the file at the URI is
     * decoded again even when an earlier load of it is cached. A failed load closes the screen; a
     * ready bitmap becomes mBitmap and starts the thumbnail build.
     */
    private void setupURI(Uri uri) {
        GlideApp.with(getApplicationContext()).asBitmap().load(uri).signature(new ObjectKey(System.currentTimeMillis())).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object o, @NonNull Target<Bitmap> target, boolean b) {
                Toast.makeText(getApplicationContext(), "Failed to load image", Toast.LENGTH_LONG).show();
                EditActivity.this.finish();
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object o, Target<Bitmap> target, @NonNull DataSource dataSource, boolean b) {

                // Returning false lets Glide place the bitmap into mImage as usual.
                mBitmap = resource;
                bindDataToAdapter();
                return false;
            }
        }).into(mImage);

    }

    /**
     * Shares mUri, the last loaded or saved file, and never unsaved edits. When edits exist, a
     * dialog first says the original photo will be shared, and the share goes ahead only on
     * CONFIRM.
     */
    private void share() {

        if (!updated && selectedFilter.equals("Original")){
            MediaUtils.shareURI(this,mUri, SHARE_REQUEST_CODE);
        }else {

            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            TextView title = new TextView(this);
            title.setText("Share Original Photo");
            title.setPadding(40, 30, 10, 10);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            title.setTextSize(18);
            dialog.setCustomTitle(title);

            TextView message = new TextView(this);
            message.setText(getString(R.string.edit_share));
            message.setTextSize(15);
            message.setPadding(40, 10, 10, 10);
            message.setTextColor(getResources().getColor(R.color.darkgrey));
            dialog.setView(message);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "CONFIRM",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            MediaUtils.shareURI(EditActivity.this,mUri, SHARE_REQUEST_CODE);
                        }
                    });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Crops from the file at mUri, not from the filtered view; onActivityResult re-applies the
     * chosen filter to the result.
     */
    private void startCropRotate(){
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.cropMenuCropButtonTitle = "DONE";
        cropImageOptions.activityTitle = "Crop/Rotate";

        Bundle bundle = new Bundle();
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, mUri);
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, cropImageOptions);

        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped image becomes the new filter source, and updated marks the photo as
                // edited for save and share.
                mImage.setImageURI(result.getUri());
                mBitmap = ((BitmapDrawable)mImage.getDrawable()).getBitmap();
                updated = true;
                // If no filter has been picked since the last load or save, the cropped image is
                // shown as it is.
                if (mFilter == null){
                    return;
                }
                // Re-apply the last filter.
                applyFilter(mFilter);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                Toast.makeText(this,"Error",Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SHARE_REQUEST_CODE) {
            Logs.printLogs("BottomNavigationEvent","Share Event true");
            AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_edit_share),"");
            boolean shouldShowAds = SharedPreferenceHelper.getInstance(EditActivity.this).incrementShareEvent(EditActivity.this);
            if (shouldShowAds) {
                AudienceNetworkHelper.getInstance().showInsterstitialAd();
                SharedPreferenceHelper.getInstance(EditActivity.this).shouldShowRateUsDialog(EditActivity.this);
            }
        }
    }

    /**
     * Wires the buttons and marks the state as unedited before newIntent starts the image load,
     * which in turn starts the thumbnail build; mFilter starts out null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        btn_crop = findViewById(R.id.btn_crop);
        btn_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCropRotate();
            }
        });

        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        btn_save = findViewById(R.id.save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.finish();
            }
        });

        btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.editPhoto(EditActivity.this, mUri);
            }
        });

        mFilterRecycler = findViewById(R.id.filterRecycler);
        mImage = findViewById(R.id.edit_image);
        mLoader = findViewById(R.id.loader);

        initHorizontalList();
        updated = false;
        selectedFilter = "Original";
        newIntent(getIntent());
        AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_safe_screen),"");

    }

    /**
     * Nulls the image view, URI and bitmap so late worker results find them gone, and empties the
     * shared thumb list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        btn_crop = null;
        mBack = null;
        mImage = null;
        btn_save = null;
        mFilterRecycler = null;
        mUri = null;
        mBitmap = null;
        FilterHelper.clearThumbs();
    }

    /**
     * FilterCallback entry point. The name and filter are kept so save can tell the photo changed
     * and a later crop can re-apply the filter.
     */
    @Override
    public void onFilterItemClick(final Filter filter, String name) {
        selectedFilter = name;
        mFilter = filter;
        applyFilter(filter);
    }

    /**
     * Shows the filter applied to a copy of mBitmap, worked off the UI thread.
     */
    private void applyFilter(final Filter filter) {
        ((BaseApplication) getApplication()).getTaskManager().executeTask(new Runnable() {
            @Override
            public void run() {
                // Snapshot of the source; once the screen is destroyed the field is null and
                // nothing is drawn.
                final Bitmap source = mBitmap;
                if (source == null) return;
                // The copy leaves mBitmap unfiltered, so every filter starts from the same source:
                // picking Mars and then April shows only April.
                final Bitmap processed = filter.processFilter(source.copy(Bitmap.Config.ARGB_8888, true));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        mImage.setImageBitmap(processed);
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance loads the new intent's photo the same way onCreate does, unedited.
        updated = false;
        selectedFilter = "Original";
        mFilter = null;
        newIntent(intent);
    }
}
