/*
 * Crops an image passed as the intent's data URI to a fixed 9:16 rectangle, then sets the result
 * as the device wallpaper. onCreate starts the crop screen, and onActivityResult receives the
 * cropped URI, previews it and calls setWallpaper. On Android N and newer, setWallpaper asks in a
 * dialog whether to set the home screen, the lock screen or both. The wallpaper calls run through
 * the application's task manager and write completionFlag, which a runnable posted back with
 * runOnUiThread reads to choose the toast text before the activity finishes.
 */
package com.briverio.gallery;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.briverio.gallery.utils.Logs;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

public class ActivityWallpaper extends AppCompatActivity {

    /**
     * Assigned in onCreate; it shows the cropped image while the wallpaper dialog is open.
     */
    private ImageView mImage;
    /**
     * Written by the task runnable and read by the runnable it later posts to the UI thread. It is
     * null until the first task sets it.
     */
    Boolean completionFlag;

    /**
     * The request code must match the check in onActivityResult, or the crop result is dropped and
     * the activity closes as cancelled.
     */
    private void getWallpaper(Uri imageUri) {

        CropImageOptions option = new CropImageOptions();
        option.guidelines = CropImageView.Guidelines.ON;
        option.cropShape = CropImageView.CropShape.RECTANGLE;
        option.cropMenuCropButtonTitle = "SAVE";
        option.activityTitle = "Wallpaper";
        option.backgroundColor = R.color.white;
        option.activityMenuIconColor = R.color.white;

        // With the ratio fixed, a crop 900 px wide is always 1600 px tall.
        option.fixAspectRatio = true;
        option.aspectRatioX = 9;
        option.aspectRatioY = 16;

        // The crop library reads the source URI and options from this bundle, which travels as one
        // extra under CROP_IMAGE_EXTRA_BUNDLE.
        Bundle data = new Bundle();
        data.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, imageUri);
        data.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, option);

        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, data);
        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void setWallpaper(Uri image) {
        // Below N there is no dialog, and only the one-argument setBitmap is used (see the else
        // branch).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            AlertDialog.Builder wallpaperBuilder = new AlertDialog.Builder(this);
            wallpaperBuilder.setTitle("Set Wallpaper");
            // The list position is which: 0 HomeScreen, 1 LockScreen, 2 Both. The switches below
            // depend on this order.
            wallpaperBuilder.setItems(new String[]{"HomeScreen", "LockScreen", "Both"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, final int which) {
                    // Fetched on the UI thread and captured as final so the runnable can use it.
                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                    ((BaseApplication) getApplication())
                            .getTaskManager().executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reset first so that a throw before any success reports failure
                                // instead of a stale true from an earlier run.
                                completionFlag = false;

                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                                        // On P and newer the bitmap is decoded with ImageDecoder.
                                        // Case 2 decodes the source twice, once for each setBitmap
                                        // call.
                                        ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), image);
                                        switch (which) {
                                            case 0:
                                                wallpaperManager.setBitmap(ImageDecoder.decodeBitmap(source), null, true, WallpaperManager.FLAG_SYSTEM);
                                                break;
                                            case 1:
                                                wallpaperManager.setBitmap(ImageDecoder.decodeBitmap(source), null, true, WallpaperManager.FLAG_LOCK);
                                                break;
                                            case 2:
                                                wallpaperManager.setBitmap(ImageDecoder.decodeBitmap(source));
                                                wallpaperManager.setBitmap(ImageDecoder.decodeBitmap(source), null, true, WallpaperManager.FLAG_LOCK);
                                                break;
                                        }
                                        // Reached only when no setBitmap call threw.
                                        completionFlag = true;

                                    } else {
                                        // Before P, bitmaps are loaded with
                                        // MediaStore.Images.Media.getBitmap. Each setBitmap call
                                        // reloads the image from the content resolver.
                                        switch (which) {
                                            case 0:
                                                wallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), image), null, true, WallpaperManager.FLAG_SYSTEM);
                                                completionFlag = true;
                                                break;
                                            case 1:
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    wallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), image), null, true, WallpaperManager.FLAG_LOCK);
                                                    completionFlag = true;
                                                } else
                                                    completionFlag = false;
                                                break;
                                            case 2:
                                                wallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), image));
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                                    wallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), image), null, true, WallpaperManager.FLAG_LOCK);
                                                completionFlag = true;
                                                break;
                                        }


                                    }
                                } catch (Exception e) {
                                    // A failed decode or set is logged and reported as failure.
                                    // The toast, setResult and finish below still run because they
                                    // follow this catch.
                                    Logs.printLogs("Wallpaper", e.toString());
                                    completionFlag = false;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The toast is skipped when no task has this class as its
                                        // root or top activity. setResult and finish run either way.
                                        if (isActivityRunning(ActivityWallpaper.class))
                                            Toast.makeText(ActivityWallpaper.this,
                                                    completionFlag ? "Wallpaper set" : "Could not set wallpaper", Toast.LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });

                            } catch (Exception e) {
                                // Catches anything thrown outside the inner try, such as from
                                // posting the UI runnable, and only logs it.
                                Logs.printLogs("Thread Runnable", e.toString());
                            }
                        }
                    });
                }
            });
            wallpaperBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishes without calling setResult, so the caller gets the default result.
                    finish();
                }
            });
            // Neither back nor an outside touch dismisses the dialog. Without this, the activity
            // could stay open with no dialog, since the only paths that finish it are a list item
            // and Cancel.
            wallpaperBuilder.setCancelable(false);

            Dialog dialog = wallpaperBuilder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            ((BaseApplication) getApplication())
                    .getTaskManager().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception here is swallowed and leaves the flag false, so the toast
                        // reports failure.
                        completionFlag = false;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                        wallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), image));
                        completionFlag = true;
                    } catch (Exception ignored) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the N-and-newer path, this toast is shown without the
                            // isActivityRunning check.
                            Toast.makeText(ActivityWallpaper.this,
                                    completionFlag ? "Wallpaper set" : "Could not set wallpaper", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }
            });
        }
    }

    /**
     * Returns true when a task's root or top activity has the given class name, compared
     * case-insensitively. Integer.MAX_VALUE asks for every task.
     */
    public Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager =
                (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
        // Each task contributes its base and top activity; other activities deeper in a task are
        // not checked.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            // The canonical name is the fully qualified class name, for example
            // com.briverio.gallery.ActivityWallpaper, which is what ComponentName.getClassName
            // returns for this class.
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())
                    || activityClass.getCanonicalName().equalsIgnoreCase(task.topActivity.getClassName()))
                return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop screen started by getWallpaper uses this request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                mImage.setImageURI(result.getUri());
                // The return keeps the activity open so the wallpaper dialog can show;
                // setWallpaper's callbacks finish it later.
                setWallpaper(result.getUri());
                return;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
        // Reached for an unknown request code, for a cancelled crop and after a crop error.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // The image to crop comes from the launching intent's data URI.
        Uri image = getIntent().getData();
        mImage = findViewById(R.id.image);
        if (image != null) {
            // After a recreation the crop screen is already open and its result still comes here.
            if (savedInstanceState == null)
                getWallpaper(image);
        } else {
            Toast.makeText(this, "No Photo Provided", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
