// Stand-in for Android's media store (the system media provider behind authority "media"), which
// the device supplies and Robolectric does not: an SQLite table of a folder's images and videos.
package stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Answers content://media/<volume>/file, /images/media and /video/media, each with or without
 * /<id>. Columns given on insert or update win; those missing are derived from _data.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    private static final int[] TYPES = {0, 1, 3};
    private static final String[] COLLECTIONS = {"file", "images/media", "video/media"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < COLLECTIONS.length; i++) {
            MATCHER.addURI(AUTHORITY, "*/" + COLLECTIONS[i], i * 2);
            MATCHER.addURI(AUTHORITY, "*/" + COLLECTIONS[i] + "/#", i * 2 + 1);
        }
    }

    private SQLiteDatabase mDb;

    /**
     * Walks the folder and indexes every image and video file in it, by extension; returns how
     * many rows were added.
     */
    public static int index(Context context, File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) return 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += index(context, file);
            } else if (mediaType(URLConnection.guessContentTypeFromName(file.getName())) != 0) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                if (context.getContentResolver().insert(Uri.parse("content://media/external/file"), values) != null)
                    count++;
            }
        }
        return count;
    }

    private static int mediaType(String mime) {
        return mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("video/") ? 3 : 0;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    private static String and(String clause, String selection) {
        return selection == null || selection.isEmpty() ? clause : clause + " AND (" + selection + ")";
    }

    private static String where(Uri uri, String selection) {
        int code = match(uri);
        if (TYPES[code / 2] != 0) selection = and("media_type=" + TYPES[code / 2], selection);
        if (code % 2 == 1) selection = and("_id=" + ContentUris.parseId(uri), selection);
        return selection;
    }

    /**
     * The columns derived from _data, overridden by the given values.
     */
    private static ContentValues derive(ContentValues given, int type, boolean added) {
        ContentValues values = new ContentValues();
        String data = given.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            String name = file.getName();
            String mime = URLConnection.guessContentTypeFromName(name);
            values.put("_display_name", name);
            values.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("bucket_id", file.getParent().toLowerCase().hashCode());
            values.put("mime_type", mime);
            values.put("media_type", type != 0 ? type : mediaType(mime));
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            if (added) values.put("date_added", System.currentTimeMillis() / 1000);
        }
        values.putAll(given);
        return values;
    }

    private void notifyChange() {
        ContentResolver resolver = getContext().getContentResolver();
        for (String collection : COLLECTIONS) {
            // Changes are announced on the external volume's three collections, whatever volume
            // the changed URI named.
            resolver.notifyChange(Uri.parse("content://media/external/" + collection), null);
        }
    }

    private String column(Uri uri, String column) {
        Cursor cursor = query(uri, new String[]{column}, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so each new provider starts empty and nothing survives
        // the process, unlike the device's media store, which keeps its database on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT, "
                + "_display_name TEXT, bucket_display_name TEXT, bucket_id INTEGER, media_type INTEGER, "
                + "mime_type TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insertWithOnConflict("files", null, derive(values, TYPES[match(uri) / 2], true),
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) return null;
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update("files", derive(values, 0, false), where(uri, selection), selectionArgs);
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete("files", where(uri, selection), selectionArgs);
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs give null here, where the device's media store names a directory type
        // for them; an item URI gives the mime_type stored in its row.
        return match(uri) % 2 == 1 ? column(uri, "mime_type") : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = match(uri) % 2 == 1 ? column(uri, "_data") : null;
        if (data == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }
}
