// Stand-in for com.zomato.photofilters' VignetteSubFilter: the vignette step of a Filter, done natively.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubFilter implements SubFilter {
    private final int mValue;

    /** Darkens the corners by value/255, less towards the centre. */
    public VignetteSubFilter(int value) {
        mValue = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doVignette(pixels, width, height, mValue);
    }
}
