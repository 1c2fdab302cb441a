package com.briverio.gallery.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** BigImageViewer's ImageLoader: Glide fetches each URI into its disk cache and hands over the file. */
public final class GlideMediaLoader implements ImageLoader {
    private final RequestManager mRequestManager;
    private final Map<Integer, CustomTarget<File>> mTargets = new HashMap<>();

    private GlideMediaLoader(Context context) {
        mRequestManager = Glide.with(context);
    }

    public static GlideMediaLoader with(Context context) {
        return new GlideMediaLoader(context);
    }

    @Override
    public void loadImage(int requestId, Uri uri, final Callback callback) {
        CustomTarget<File> target = new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                callback.onCacheHit(ImageInfoExtractor.getImageType(resource), resource);
                callback.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onFail(new Exception("Failed to load " + uri));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        synchronized (this) {
            cancel(requestId);
            mTargets.put(requestId, target);
        }
        mRequestManager.downloadOnly().load(uri).into(target);
    }

    @Override
    public void prefetch(Uri uri) {
        mRequestManager.downloadOnly().load(uri).preload();
    }

    @Override
    public synchronized void cancel(int requestId) {
        CustomTarget<File> target = mTargets.remove(requestId);
        if (target != null) {
            mRequestManager.clear(target);
        }
    }

    @Override
    public synchronized void cancelAll() {
        for (CustomTarget<File> target : mTargets.values()) {
            mRequestManager.clear(target);
        }
        mTargets.clear();
    }
}
