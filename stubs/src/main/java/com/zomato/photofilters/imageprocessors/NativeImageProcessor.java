// Stand-in for com.zomato.photofilters' JNI bridge: the pixel work of the sub-filters, in libNativeImageProcessor
// (stubs/src/main/c). Every method changes the ARGB pixels in place and keeps alpha.
package com.zomato.photofilters.imageprocessors;

public final class NativeImageProcessor {
    private NativeImageProcessor() {
    }

    /** Maps each channel through its 256-entry table. */
    public static native void applyCurves(int[] pixels, int[] red, int[] green, int[] blue);

    public static native void doBrightness(int[] pixels, int value);

    public static native void doContrast(int[] pixels, float value);

    public static native void doSaturation(int[] pixels, float level);

    public static native void doColorOverlay(int[] pixels, int depth, float red, float green, float blue);

    public static native void doVignette(int[] pixels, int width, int height, int alpha);
}
