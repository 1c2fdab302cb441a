/*
 * Maps each incoming URI to a media-store row id through MediaContract, then reads one column of
 * that row with column(). openFile opens the DATA path read-only, getType returns the stored MIME
 * type, and query builds a one-row cursor of display name and size from the file itself.
 * getUriForFile goes the other way, from a file path to such a URI. Insert, delete and update each
 * throw UnsupportedOperationException.
 */
package com.briverio.gallery.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Serves media-store files under MediaContract's URIs (content://<package>.provider/media/<id>),
 * so they can be handed to other apps.
 */
public class MediaProvider extends ContentProvider {

    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    /**
     * Returns the URI of the file's media-store row, or null when the file is not in the media
     * store.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Looks the file up by exact DATA path, so a file that was never indexed gives no row.
        Cursor cursor = context.getContentResolver().query(FILES,
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
        // A null cursor and a missing row both give null, which lets MediaUtils fall back to
        // FileProvider.
        if (cursor == null) return null;
        // Columns 0 and 1 are _ID and MEDIA_TYPE, in projection order, and both go into the built
        // URI.
        Uri uri = cursor.moveToFirst() ? MediaContract.PhotoEntry.buildPhotoUriWithId(cursor.getLong(0), cursor.getInt(1)) : null;
        cursor.close();
        return uri;
    }

    private String column(Uri uri, String column) throws FileNotFoundException {
        Cursor cursor = getContext().getContentResolver().query(
                ContentUris.withAppendedId(FILES, MediaContract.PhotoEntry.getImageIdFromUri(uri)),
                new String[]{column}, null, null, null);
        // A missing row and a null column value are treated alike: both end in
        // FileNotFoundException.
        String value = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        if (cursor != null) cursor.close();
        if (value == null) throw new FileNotFoundException(uri.toString());
        return value;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not read; every descriptor handed out is read-only.
        return ParcelFileDescriptor.open(new File(column(uri, MediaStore.Files.FileColumns.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        try {
            return column(uri, MediaStore.Files.FileColumns.MIME_TYPE);
        } catch (FileNotFoundException e) {
            // An unknown id gives a null type instead of an exception.
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = new File(column(uri, MediaStore.Files.FileColumns.DATA));
        } catch (FileNotFoundException e) {
            return null;
        }
        // With no projection, both openable columns are returned.
        if (projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        // Names other than DISPLAY_NAME and SIZE are dropped, so the cursor can have fewer columns
        // than requested, or none.
        for (String name : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(name)) {
                columns.add(name);
                values.add(file.getName());
            } else if (OpenableColumns.SIZE.equals(name)) {
                columns.add(name);
                values.add(file.length());
            }
        }
        // The single row reflects the file on disk at query time: its name and its length in
        // bytes.
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
