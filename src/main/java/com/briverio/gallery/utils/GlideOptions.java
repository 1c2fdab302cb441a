package com.briverio.gallery.utils;

import com.bumptech.glide.request.RequestOptions;

/** The generated options type that GlideRequests.setRequestOptions passes on. */
public final class GlideOptions extends RequestOptions {
}
