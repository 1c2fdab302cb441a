/*
 * Defines the content URIs used under this app's provider authority; PhotoEntry builds an item URI
 * from a database id and reads that id back from such a URI.
 */
package com.briverio.gallery.utils;

import android.net.Uri;

public class MediaContract {

    public static final String CONTENT_AUTHORITY = "com.briverio.gallery.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_MEDIA = "media";

    public static final String PATH_PHOTO = "photo";
    public static final String PATH_VIDEO = "video";

    public static final class PhotoEntry {

        public static final Uri buildPhotoUriWithId(Long dbId,int type) {

            Logs.printLogs("action.SEND",""+dbId+" Type: "+type);

            return BASE_CONTENT_URI.buildUpon()
                    .appendPath(PATH_MEDIA).appendPath(Long.toString(dbId)).build();
        }

        /**
         * Reads the second path segment, matching media/<id> from buildPhotoUriWithId; fewer
         * segments throw IndexOutOfBoundsException and a non-numeric segment throws
         * NumberFormatException.
         */
        public static Long getImageIdFromUri(Uri uri){

            return Long.parseLong(uri.getPathSegments().get(1));
        }
    }
}
