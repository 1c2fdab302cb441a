package com.briverio.gallery.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module; GeneratedAppGlideModuleImpl delegates to it. */
@GlideModule
public final class GalleryGlideModule extends AppGlideModule {
}
