// Stand-in for Audience Network's NativeAd.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }

    /** Reached only for a loaded ad, which never happens here. */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
    }
}
