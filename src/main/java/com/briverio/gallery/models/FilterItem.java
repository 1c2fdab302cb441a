/*
 * Pairs a filter with its display name and the thumbnail it produced; defaults to an empty filter
 * named Original.
 */
package com.briverio.gallery.models;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class FilterItem {
    public Bitmap image = null;
    public Filter filter = new Filter();
    public String filter_name = "Original";

}
