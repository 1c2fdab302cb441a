package com.briverio.gallery.utils;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Told which filter thumbnail was tapped, with the filter and its shown name.
 */
public interface FilterCallback {
    void onFilterItemClick(Filter filter, String name);
}
