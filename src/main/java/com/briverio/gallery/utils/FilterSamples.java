/*
 * Builds each filter by adding sub-filters to a new Filter through filter(), in the order they are
 * passed as arguments. Tone curves take knot arrays that knots() builds from flat x, y lists;
 * every value used here runs from 0 to 255. Each ToneCurveSubFilter fills some of its four curve
 * slots and leaves the rest null. None of the getters reads its Context, and every call allocates
 * new sub-filter and knot objects.
 */
package com.briverio.gallery.utils;

import android.content.Context;
import android.graphics.Point;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

/**
 * The editor's filters. Each is a new Filter, so callers may keep and reuse it.
 */
public final class FilterSamples {

    private FilterSamples() {
    }

    /**
     * Varargs keeps each getter to one expression; passing no sub-filters would give an empty
     * Filter.
     */
    private static Filter filter(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }

    /** Curve knots from x, y pairs. */
    private static Point[] knots(int... xy) {
        // Integer division drops an odd trailing value: 5 values give 2 knots built from the first
        // four.
        Point[] knots = new Point[xy.length / 2];
        for (int i = 0; i < knots.length; i++) {
            // Knot i takes elements 2i and 2i+1, e.g. knots(0, 30, 255, 255) gives (0,30) and
            // (255,255).
            knots[i] = new Point(xy[2 * i], xy[2 * i + 1]);
        }
        return knots;
    }

    public static Filter getClarendon(Context context) {
        // The knots (0,30) and (255,255) lift the dark end: input 0 maps to 30 while 255 stays
        // 255.
        return filter(new ContrastSubFilter(1.25f), new SaturationSubFilter(1.3f),
                new ToneCurveSubFilter(null, null, null, knots(0, 30, 255, 255)));
    }

    public static Filter getNightWhisperFilter(Context context) {
        return filter(new BrightnessSubFilter(-35), new SaturationSubFilter(0.5f),
                new ColorOverlaySubFilter(40, 0.1f, 0.2f, 0.9f));
    }

    public static Filter getStarLitFilter(Context context) {
        // Four knots give an S shape: 64 falls to 40 and 192 rises to 215, which deepens shadows
        // and lifts highlights before the vignette.
        return filter(new ToneCurveSubFilter(knots(0, 0, 64, 40, 192, 215, 255, 255), null, null, null),
                new VignetteSubFilter(160));
    }

    public static Filter getLimeStutterFilter(Context context) {
        return filter(new ColorOverlaySubFilter(60, 0.3f, 1f, 0f), new ContrastSubFilter(1.1f));
    }

    public static Filter getAweStruckVibeFilter(Context context) {
        return filter(new SaturationSubFilter(1.8f), new BrightnessSubFilter(15),
                new ColorOverlaySubFilter(35, 0.8f, 0f, 0.6f));
    }

    public static Filter getBlueMessFilter(Context context) {
        // Two of the four curve slots carry knots here; the first curve caps its top at 200, the
        // last lifts its bottom to 60.
        return filter(new ToneCurveSubFilter(null, knots(0, 0, 255, 200), null, knots(0, 60, 128, 200, 255, 255)),
                new ContrastSubFilter(1.1f));
    }

    public static Filter getAmazonFilter(Context context) {
        return filter(new ToneCurveSubFilter(null, null, knots(0, 20, 128, 160, 255, 255), null),
                new SaturationSubFilter(1.3f), new BrightnessSubFilter(-15));
    }

    /**
     * Applied in argument order: strong desaturation, a warm overlay, softer contrast, then a
     * vignette.
     */
    public static Filter getOldManFilter(Context context) {
        return filter(new SaturationSubFilter(0.15f), new ColorOverlaySubFilter(50, 0.9f, 0.6f, 0.1f),
                new ContrastSubFilter(0.9f), new VignetteSubFilter(120));
    }

    public static Filter getAdeleFilter(Context context) {
        // A saturation factor of 0 removes colour, so the contrast boost works on a grey image.
        return filter(new SaturationSubFilter(0f), new ContrastSubFilter(1.3f));
    }

    public static Filter getCruzFilter(Context context) {
        return filter(new SaturationSubFilter(0.6f), new BrightnessSubFilter(30),
                new ToneCurveSubFilter(knots(0, 30, 255, 235), knots(0, 25, 255, 255), null, null));
    }

    public static Filter getMetropolis(Context context) {
        return filter(new SaturationSubFilter(0.3f), new ContrastSubFilter(1.6f), new BrightnessSubFilter(-10));
    }

    public static Filter getAudreyFilter(Context context) {
        return filter(new ToneCurveSubFilter(null, knots(0, 0, 128, 165, 255, 255), null, null),
                new SaturationSubFilter(1.4f), new VignetteSubFilter(90));
    }

    public static Filter getRiseFilter(Context context) {
        // A contrast factor below 1, here 0.85, softens the image after the brightness lift and
        // the overlay.
        return filter(new BrightnessSubFilter(25), new ColorOverlaySubFilter(30, 1f, 0.8f, 0f),
                new ContrastSubFilter(0.85f));
    }

    public static Filter getMarsFilter(Context context) {
        return filter(new ColorOverlaySubFilter(70, 1f, 0.2f, 0f), new ContrastSubFilter(1.2f),
                new SaturationSubFilter(1.2f));
    }

    public static Filter getAprilFilter(Context context) {
        return filter(new ColorOverlaySubFilter(40, 1f, 0.3f, 0.6f), new BrightnessSubFilter(15),
                new SaturationSubFilter(0.8f));
    }

    public static Filter getHaanFilter(Context context) {
        return filter(new ColorOverlaySubFilter(45, 0f, 0.7f, 0.8f), new ContrastSubFilter(1.15f),
                new VignetteSubFilter(200));
    }
}
