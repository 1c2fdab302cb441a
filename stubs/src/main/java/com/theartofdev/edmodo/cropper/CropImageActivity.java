// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity: shows the picture with one button that crops it
// (see CropImageOptions.fixAspectRatio), writes the crop as JPEG and returns it as a CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {
    private Uri mSource;
    private CropImageOptions mOptions;
    /** Null when the source could not be decoded; the crop then ends with an error. */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        mSource = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        mOptions = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        setTitle(mOptions.activityTitle);
        try (InputStream in = getContentResolver().openInputStream(mSource)) {
            // Decodes the picture at full size, where the library samples large pictures down.
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }

        ImageView image = new ImageView(this);
        image.setImageBitmap(mBitmap);
        Button button = new Button(this);
        button.setText(mOptions.cropMenuCropButtonTitle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(button);
        setContentView(layout);
    }

    private void crop() {
        Intent data = new Intent();
        try {
            if (mBitmap == null) {
                throw new IOException("Cannot decode " + mSource);
            }
            int width = mBitmap.getWidth(), height = mBitmap.getHeight();
            if (mOptions.fixAspectRatio) {
                // The library lets the user drag the crop window; here it is always the largest
                // centred rectangle of the ratio, e.g. 400x300 at 1:1 gives width 300, a 300x300
                // crop from x 50, y 0.
                if ((long) width * mOptions.aspectRatioY > (long) height * mOptions.aspectRatioX) {
                    width = height * mOptions.aspectRatioX / mOptions.aspectRatioY;
                } else {
                    height = width * mOptions.aspectRatioY / mOptions.aspectRatioX;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2,
                    (mBitmap.getHeight() - height) / 2, width, height);
            Uri uri = mOptions.outputUri != null ? mOptions.outputUri
                    : Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri, null));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }
}
