// Stand-in for Audience Network's NativeAdBase: it never fills, so loadAd ends in onError and there
// is no ad text.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    private boolean mDestroyed;

    public enum MediaCacheFlag {
        ALL
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        AdError.deliverNoFill(this, config.mListener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    /** No views are ever registered, as no ad loads. */
    public void unregisterView() {
    }

    public void destroy() {
        mDestroyed = true;
    }

    /** Its own builder: build() returns it. */
    public static class NativeLoadAdConfig {
        private NativeAdListener mListener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            mListener = listener;
            return this;
        }

        public NativeLoadAdConfig withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
