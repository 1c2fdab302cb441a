/* Stand-in for the native part of com.zomato.photofilters (libNativeImageProcessor): in-place work on ARGB pixels. */
#include <jni.h>

static int clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* Runs body on every pixel with r, g, b (alpha kept) and i (the pixel index), then clamps and stores them. */
#define EACH_PIXEL(array, ...) \
    jsize n = (*env)->GetArrayLength(env, array); \
    jint *px = (*env)->GetIntArrayElements(env, array, NULL); \
    for (jsize i = 0; i < n; i++) { \
        int r = (px[i] >> 16) & 255, g = (px[i] >> 8) & 255, b = px[i] & 255; \
        __VA_ARGS__; \
        px[i] = (jint) (((unsigned) px[i] & 0xff000000u) | clamp(r) << 16 | clamp(g) << 8 | clamp(b)); \
    } \
    (*env)->ReleaseIntArrayElements(env, array, px, 0);

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_applyCurves(
        JNIEnv *env, jclass cls, jintArray pixels, jintArray red, jintArray green, jintArray blue) {
    jint *lr = (*env)->GetIntArrayElements(env, red, NULL);
    jint *lg = (*env)->GetIntArrayElements(env, green, NULL);
    jint *lb = (*env)->GetIntArrayElements(env, blue, NULL);
    EACH_PIXEL(pixels, r = lr[r]; g = lg[g]; b = lb[b])
    (*env)->ReleaseIntArrayElements(env, red, lr, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, green, lg, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, blue, lb, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doBrightness(
        JNIEnv *env, jclass cls, jintArray pixels, jint value) {
    EACH_PIXEL(pixels, r += value; g += value; b += value)
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doContrast(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat value) {
    EACH_PIXEL(pixels, r = (int) ((r - 128) * value + 128); g = (int) ((g - 128) * value + 128);
               b = (int) ((b - 128) * value + 128))
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doSaturation(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat level) {
    EACH_PIXEL(pixels, int grey = (r * 77 + g * 150 + b * 29) >> 8; r = (int) (grey + (r - grey) * level);
               g = (int) (grey + (g - grey) * level); b = (int) (grey + (b - grey) * level))
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doColorOverlay(
        JNIEnv *env, jclass cls, jintArray pixels, jint depth, jfloat red, jfloat green, jfloat blue) {
    EACH_PIXEL(pixels, r += (int) (depth * red); g += (int) (depth * green); b += (int) (depth * blue))
}

/* Darkens towards the corners: by alpha/255 at a corner, growing with the squared distance from the centre. */
JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doVignette(
        JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height, jint alpha) {
    float cx = width / 2.0f, cy = height / 2.0f;
    EACH_PIXEL(pixels, float dx = i % width - cx; float dy = i / width - cy;
               float k = 1 - alpha / 255.0f * (dx * dx + dy * dy) / (cx * cx + cy * cy);
               r = (int) (r * k); g = (int) (g * k); b = (int) (b * k))
}
