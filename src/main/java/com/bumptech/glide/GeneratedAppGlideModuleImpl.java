/*
 * Glide app module that forwards applyOptions, registerComponents and the manifest-parsing flag to
 * one GalleryGlideModule, excludes no modules, and supplies a request manager factory. Glide calls
 * the options and registration hooks while it initialises, and calls the factory each time it
 * needs a new RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briverio.gallery.utils.GalleryGlideModule;
import com.briverio.gallery.utils.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate: Glide loads this class by name and uses its
 * factory, so every RequestManager is a GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance shared by the three delegating methods, so options, registrations and the
     * manifest flag all come from the same object.
     */
    private final GalleryGlideModule appGlideModule = new GalleryGlideModule();

    /**
     * The context is unused; the constructor keeps this signature because Glide creates the class
     * reflectively with a Context argument.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no other module is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // A new GlideRequests on each call, wired to the lifecycle and tree node Glide
                // passes in.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
