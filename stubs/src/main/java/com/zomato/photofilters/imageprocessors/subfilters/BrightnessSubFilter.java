// Stand-in for com.zomato.photofilters' BrightnessSubFilter: the brightness step of a Filter, done natively.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int mValue;

    /** Adds value (-255..255) to every channel. */
    public BrightnessSubFilter(int value) {
        mValue = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doBrightness(pixels, mValue);
    }
}
