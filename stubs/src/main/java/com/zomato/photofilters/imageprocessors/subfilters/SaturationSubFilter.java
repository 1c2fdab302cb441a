// Stand-in for com.zomato.photofilters' SaturationSubFilter: the saturation step of a Filter, done natively.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {
    private final float mValue;

    /** 0 gives grey, 1 leaves the colours, more strengthens them. */
    public SaturationSubFilter(float value) {
        mValue = value;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doSaturation(pixels, mValue);
    }
}
