/*
 * Static entry points that pass a Context or an Activity to Glide.with and cast the result to
 * GlideRequests. The private constructor keeps the class static-only.
 */
package com.briverio.gallery.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/** Entry point of the generated API: GlideRequests come from GeneratedAppGlideModuleImpl's factory. */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
