// Stand-in for com.zomato.photofilters' ColorOverlaySubFilter: tints a Filter's pixels, done natively.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final int mDepth;
    private final float mRed, mGreen, mBlue;

    /** Adds depth times each factor (0..1) to its channel. */
    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        mDepth = depth;
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.doColorOverlay(pixels, mDepth, mRed, mGreen, mBlue);
    }
}
