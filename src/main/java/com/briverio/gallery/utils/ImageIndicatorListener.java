/*
 * Callback for a tap on an image indicator, reporting that indicator's position.
 */
package com.briverio.gallery.utils;

public interface ImageIndicatorListener {
    void onImageIndicatorClicked(int index);
}
