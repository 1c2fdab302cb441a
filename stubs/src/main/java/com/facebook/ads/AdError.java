// Stand-in for Audience Network's AdError. No ad ever fills here.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final String mErrorMessage;

    AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /** Tells the listener on the main thread that no ad filled, unless the ad was destroyed first. */
    static void deliverNoFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !ad.isAdInvalidated()) {
                    listener.onError(ad, new AdError("No fill"));
                }
            }
        });
    }
}
