package com.briverio.gallery.views;

/** BigImageViewer's view factory that shows animated images and thumbnails through Glide. */
public class GlideImageViewFactory extends com.github.piasy.biv.view.GlideImageViewFactory {
}
