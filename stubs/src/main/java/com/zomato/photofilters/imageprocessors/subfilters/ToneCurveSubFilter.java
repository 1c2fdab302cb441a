// Stand-in for com.zomato.photofilters' ToneCurveSubFilter: maps channels through curves, applied natively.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Point;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubFilter implements SubFilter {
    private final int[] mRed, mGreen, mBlue;

    /**
     * Each curve is a line through its knots (x and y 0..255, x ascending), flat beyond the first and
     * last; null leaves the channel. The rgb curve applies to all three after their own curve.
     */
    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        mRed = curve(rgbKnots, curve(redKnots, null));
        mGreen = curve(rgbKnots, curve(greenKnots, null));
        mBlue = curve(rgbKnots, curve(blueKnots, null));
    }

    /** Table of the curve through knots, taken of the values in before (null: 0..255). */
    private static int[] curve(Point[] knots, int[] before) {
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            table[x] = at(knots, before == null ? x : before[x]);
        }
        return table;
    }

    private static int at(Point[] knots, int x) {
        if (knots == null) {
            return x;
        }
        if (x <= knots[0].x) {
            return knots[0].y;
        }
        for (int i = 1; i < knots.length; i++) {
            Point a = knots[i - 1], b = knots[i];
            if (x <= b.x) {
                return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
            }
        }
        return knots[knots.length - 1].y;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        NativeImageProcessor.applyCurves(pixels, mRed, mGreen, mBlue);
    }
}
