// Stand-in for com.zomato.photofilters' Filter: sub-filters applied in the order they were added.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> mSubFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        mSubFilters.add(subFilter);
    }

    /** Filters the mutable bitmap in place and returns it; with no sub-filters it is left untouched. */
    public Bitmap processFilter(Bitmap bitmap) {
        if (mSubFilters.isEmpty()) {
            return bitmap;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : mSubFilters) {
            subFilter.process(pixels, width, height);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
