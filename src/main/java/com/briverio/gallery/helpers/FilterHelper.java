/*
 * Builds filter preview thumbnails: callers register FilterItems with addThumb, then processThumbs
 * shrinks one source bitmap and gives each registered item its own filtered copy. Both lists are
 * static and shared across the app; clearThumbs starts fresh, and without it a second
 * processThumbs call appends the same items to processedThumbs again.
 */
package com.briverio.gallery.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.briverio.gallery.R;
import com.briverio.gallery.models.FilterItem;

import java.util.ArrayList;
import java.util.List;

public final class FilterHelper {
    private static List<FilterItem> filterThumbs = new ArrayList<>(10);
    private static List<FilterItem> processedThumbs = new ArrayList<>(10);

    private FilterHelper() {
    }

    public static void addThumb(FilterItem filterItem) {
        filterThumbs.add(filterItem);
    }

    public static void clearThumbs() {
        filterThumbs = new ArrayList<>();
        processedThumbs = new ArrayList<>();
    }

    /**
     * Scales so the longer side equals newHeight and the ratio is kept: a 400x200 bitmap with
     * newHeight 100 has ratio 2.0 and becomes 100x50, while 200x400 has ratio 0.5 and becomes
     * 50x100.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
        int newWidth;

        int width = bm.getWidth();

        int height = bm.getHeight();

        float aspectRatio = (float) width / height;

        if (aspectRatio > 1) {
            newWidth = newHeight;

            newHeight = (int) (newWidth / aspectRatio);

        } else {
            newWidth = (int) (newHeight * aspectRatio);
        }

        return Bitmap.createScaledBitmap(
                bm, newWidth, newHeight, true);

    }

    public static List<FilterItem> processThumbs(Context context, Bitmap bitmap) {
        // resize the thumbnail image
        bitmap = getResizedBitmap(bitmap,
                (int) context.getResources().getDimension(R.dimen.thumb_size));

        for (FilterItem filterItem : filterThumbs) {
            // Each item gets its own mutable ARGB_8888 copy, so one filter does not draw over the
            // shared resized bitmap or another item's result.
            filterItem.image = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // apply thumbnail image with filter
            filterItem.image = filterItem.filter.processFilter(filterItem.image);

            // add the image to the list
            processedThumbs.add(filterItem);
        }

        return processedThumbs;

    }
}
