// Stand-in for Audience Network's NativeBannerAd.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
    }

    /** Reached only for a loaded ad, which never happens here. */
    public void registerViewForInteraction(View view, View iconView, List<View> clickableViews) {
    }
}
