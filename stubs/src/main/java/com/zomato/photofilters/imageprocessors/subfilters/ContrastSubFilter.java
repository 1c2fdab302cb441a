// Stand-in for com.zomato.photofilters' ContrastSubFilter: the contrast step of a Filter, done natively.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float mValue;

    /** Scales every channel's distance from mid-grey by value. */
    public ContrastSubFilter(float value) {
        mValue = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doContrast(pixels, mValue);
    }
}
