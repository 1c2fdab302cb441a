/*
 * Carries out file operations on media and follows each with matching updates to the external
 * media-store files table and to DBHandler's Library, Favorite and SAFE records. Moves and copies
 * pick a free name with target(), index the new file and, for moves, unindex the old path; moves
 * try a rename before falling back to copy-and-delete. Folder renames change the directory on disk
 * first and only then rewrite the rows, on the application's task manager. Batch moves show a
 * progress dialog, work through their list on the task manager and end on the UI thread, either
 * with an activity result or with UPDATE_LIST broadcasts. Sharing and editing turn file URIs into
 * content URIs.
 */
package com.briverio.gallery.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.fragments.AlbumFragment;
import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.fragments.LibraryFragment;
import com.briverio.gallery.fragments.SafeFragment;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * File operations on media: each keeps the file, its media-store row and the app's tables in step.
 */
public class MediaUtils {

    /**
     * The same external files table that AlbumFragment scans and MediaProvider reads.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    /**
     * Compared with SAFE_SOURCE.equals(source), so a null source counts as not coming from the
     * secure folder.
     */
    private static final String SAFE_SOURCE = "SafeFragment";

    private static void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when a read or write throws;
        // FileOutputStream creates dst or truncates an existing one.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void moveFile(File src, File dst) throws IOException {
        // renameTo can fail, for example across mount points; then the bytes are copied, and the
        // source is deleted only after copyFile returns without throwing.
        if (!src.renameTo(dst)) {
            copyFile(src, dst);
            src.delete();
        }
    }

    // A free file for name in dir: the name itself, else the name behind a timestamp.
    private static File target(File dir, String name) {
        File file = new File(dir, name);
        // Worked example: with a.jpg already in dir, the result is a.jpg prefixed by the current
        // milliseconds and an underscore; otherwise a.jpg itself.
        return file.exists() ? new File(dir, System.currentTimeMillis() + "_" + name) : file;
    }

    private static Picture picture(File file, int mediaType) {
        // The size goes in as the decimal string of the byte length.
        Picture picture = new Picture(file.getName(), file.getAbsolutePath(), String.valueOf(file.length()), null);
        picture.setMEDIA_TYPE(mediaType);
        // lastModified is in milliseconds; dividing by 1000 gives the seconds that DATE_MODIFIED
        // uses, e.g. 1500 ms gives 1.
        picture.setDateUpdated(String.valueOf(file.lastModified() / 1000));
        return picture;
    }

    // Adds the file to the media store and returns it as a Picture for the app's tables.
    private static Picture index(Context context, File file) {
        // The guess uses only the file name's extension; anything not starting with video/,
        // including a null mime, is indexed as an image.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        int mediaType = mime != null && mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // The row URI returned by insert is not kept; the Picture is built from the file itself.
        context.getContentResolver().insert(FILES, values);
        return picture(file, mediaType);
    }

    private static void unindex(Context context, String path) {
        // Matches DATA exactly, so only rows for this one path are deleted.
        context.getContentResolver().delete(FILES, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path});
    }

    private static Uri contentUri(Context context, File file) {
        Uri uri = MediaProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        // An indexed file gets MediaProvider's id-based URI; any other file falls back to the
        // FileProvider authority.
        return uri != null ? uri : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri shareable(Context context, Uri uri) {
        // Only file: URIs are rewritten; content: and other schemes pass through unchanged.
        return "file".equals(uri.getScheme()) ? contentUri(context, new File(uri.getPath())) : uri;
    }

    private static String type(Context context, Uri uri) {
        String type = "file".equals(uri.getScheme()) ? URLConnection.guessContentTypeFromName(uri.getPath())
                : context.getContentResolver().getType(uri);
        return type == null ? "image/*" : type;
    }

    private static ProgressDialog progress(Activity activity, String message, int max) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Please wait to finish");
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the item count, and each processed item adds 1.
        dialog.setMax(max);
        dialog.show();
        return dialog;
    }

    private static void broadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    // Points the media-store rows and the app's tables under oldPath to newPath.
    private static void moveRows(Context context, String oldPath, String newPath) {
        // Expects the folder to have been renamed on disk already; only records change here.
        ContentResolver resolver = context.getContentResolver();
        DBHandler db = DBHandler.getInstance(context);
        ArrayList<Picture> moved = new ArrayList<>();
        Cursor cursor = resolver.query(FILES, new String[]{MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{oldPath + "/%"}, null);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // LIKE ignores case and treats _ as a wildcard, so only true descendants are moved.
            if (!path.startsWith(oldPath + "/")) continue;
            // Keeps what follows oldPath, e.g. oldPath /s/A, newPath /s/B and path /s/A/x/p.jpg
            // give /s/B/x/p.jpg.
            File file = new File(newPath + path.substring(oldPath.length()));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
            // The bucket name becomes the file's direct parent, which is the renamed folder only
            // for files at its top level.
            values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            resolver.update(ContentUris.withAppendedId(FILES, cursor.getLong(0)), values, null, null);
            Picture picture = picture(file, cursor.getInt(2));
            moved.add(picture);
            // Library rows are removed one at a time and re-added in one batch after the loop; a
            // favourite is re-added at once under its new path.
            db.removeFromLibrary(path);
            if (db.isFavorites(path)) {
                db.removeFavorite(path);
                db.addFavorite(picture);
            }
        }
        cursor.close();
        // A null cursor returns before this line, leaving every record unchanged.
        db.addLibrary(moved);
    }

    /**
     * Asks for a new name and renames the folder; then the albums and the library get their
     * UPDATE_LIST broadcasts.
     */
    public static void renameFolder(final Activity activity, final String path, String name) {
        // The field starts with the current name, so the user edits rather than retypes it.
        final EditText input = new EditText(activity);
        input.setText(name);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Rename Folder");
        dialog.setView(input);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "RENAME", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String newName = input.getText().toString().trim();
                // After trim, a name of only spaces is refused as empty.
                if (newName.isEmpty()) {
                    Toast.makeText(activity, "Folder name cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                File folder = new File(path);
                final File renamed = new File(folder.getParentFile(), newName);
                // An existing target is refused before renameTo runs, so no folder is merged into
                // or replaced; on either failure nothing else changes.
                if (renamed.exists() || !folder.renameTo(renamed)) {
                    Toast.makeText(activity, "Couldn't rename folder", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((BaseApplication) activity.getApplication()).getTaskManager().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are rewritten only after the disk rename succeeded, and the
                        // broadcasts come after, so both tabs reload with the new paths.
                        moveRows(activity, path, renamed.getAbsolutePath());
                        broadcast(activity, AlbumFragment.UPDATE_LIST);
                        broadcast(activity, LibraryFragment.UPDATE_LIST);
                    }
                });
            }
        });
        // A null listener still lets the button close the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    public static void startInstalledAppDetailsActivity(Activity activity) {
        // Opens the system settings page for this app's package.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Deletes the file, its media-store row and its Library and Favorite rows.
     */
    public static boolean deleteMedia(Context context, Picture picture) {
        File file = new File(picture.getPicturePath());
        // A failed delete still counts as success when the file is already gone, so records of a
        // missing file are cleared; a file that remains returns false and keeps every record.
        if (!file.delete() && file.exists()) return false;
        unindex(context, picture.getPicturePath());
        DBHandler.getInstance(context).removeFromLibrary(picture.getPicturePath());
        DBHandler.getInstance(context).removeFavorite(picture.getPicturePath());
        return true;
    }

    /**
     * Deletes a secure-folder file and its SAFE row.
     */
    public static boolean deleteSafeMedia(Context context, Picture picture) {
        File file = new File(picture.getPicturePath());
        // The media store is not touched here; moveFiles already removed the row when the file
        // entered the secure folder.
        if (!file.delete() && file.exists()) return false;
        DBHandler.getInstance(context).removeFromSafe(picture.getPicturePath());
        return true;
    }

    /**
     * Shares one item; a file URI is first turned into a content URI.
     */
    public static void shareURI(Activity activity, Uri uri, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The type comes from the original URI, so a file: URI is typed by its extension
            // before being converted.
            intent.setType(type(activity, uri));
            intent.putExtra(Intent.EXTRA_STREAM, shareable(activity, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any exception, from building the content URI or from launching the chooser, ends in
            // the toast below.
            activity.startActivityForResult(Intent.createChooser(intent, "Share via"), requestCode);
        } catch (Exception e) {
            Toast.makeText(activity, "Couldn't share this media file", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareContent(Activity activity, Picture picture) {
        // A file: URI is built from the path; shareURI converts it before sending.
        shareURI(activity, Uri.fromFile(new File(picture.getPicturePath())), MainActivity.SHARE_REQUEST_CODE);
    }

    public static void shareMultiContent(Activity activity, ArrayList<Picture> pictures) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (Picture picture : pictures) {
            try {
                // A path that cannot become a URI is logged and skipped, and has no effect on the
                // type.
                uris.add(contentUri(activity, new File(picture.getPicturePath())));
            } catch (Exception e) {
                Logs.printLogs("MediaUtils", e.toString());
                continue;
            }
            String pictureType = picture.getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "video/*" : "image/*";
            type = type == null || type.equals(pictureType) ? pictureType : "*/*";
        }
        // Nothing is launched when every item failed.
        if (uris.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), MainActivity.SHARE_REQUEST_CODE);
    }

    public static void editPhoto(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setDataAndType(shareable(activity, uri), type(activity, uri));
            // The write grant lets the chosen editor save back through the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Edit with"));
        } catch (Exception e) {
            Toast.makeText(activity, "Couldn't edit this media file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a new JPEG into Pictures/folder (named name, or by time when name is
     * empty), indexes it and returns its file URI, or null when it could not be written.
     */
    public static Uri saveImage(Bitmap bitmap, Context context, String folder, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // If the directory cannot be made, opening the stream below fails and the method returns
        // null.
        dir.mkdirs();
        // .jpg is always appended, e.g. name trip gives trip.jpg, or a prefixed name when that
        // file exists.
        File file = target(dir, (name == null || name.isEmpty() ? "IMG_" + System.currentTimeMillis() : name) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Logs.printLogs("MediaUtils", e.toString());
            return null;
        }
        // Indexing runs after try-with-resources has closed the stream, so the recorded size and
        // date are final.
        index(context, file);
        return Uri.fromFile(file);
    }

    /**
     * Moves or copies the pictures into dest behind a progress dialog, then finishes the activity
     * with 6 for a move and 7 for a copy, or RESULT_OK for an unlock out of the secure folder,
     * which is what SafeActivity reads.
     */
    public static void copyMultiFile(final Activity activity, final ArrayList<Picture> pictures, final String dest,
                                     final boolean move, final String source) {
        final ProgressDialog dialog = progress(activity, move ? "Moving selected media" : "Copying selected media", pictures.size());
        ((BaseApplication) activity.getApplication()).getTaskManager().executeTask(new Runnable() {
            @Override
            public void run() {
                for (Picture picture : pictures) {
                    try {
                        // Each file is handled on its own: a failure is logged and the loop goes
                        // on, so the dialog still advances and the activity still finishes with
                        // the same result.
                        moveCopySafeMedia(activity, new File(picture.getPicturePath()), dest, move, source);
                    } catch (IOException e) {
                        Logs.printLogs("MediaUtils", e.toString());
                    }
                    dialog.incrementProgressBy(1);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(activity, "Done", Toast.LENGTH_SHORT).show();
                        activity.setResult(SAFE_SOURCE.equals(source) ? Activity.RESULT_OK
                                : move ? MainActivity.MOVE_RESULT_CODE : MainActivity.COPY_RESULT_CODE);
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Moves or copies one file into dest on the caller's thread. The media store and the Library
     * and Favorite rows follow. From the secure folder the file takes back its original name and
     * leaves the SAFE table; the safe screen and the library are told. A file that could not be
     * written throws, and nothing else changes.
     */
    public static void moveCopySafeMedia(Activity activity, File file, String dest, Boolean move, String source) throws IOException {
        DBHandler db = DBHandler.getInstance(activity);
        String path = file.getAbsolutePath();
        boolean safe = SAFE_SOURCE.equals(source);
        // From the secure folder, the path returned by getOldPath supplies the name, e.g.
        // /DCIM/a.jpg restores a.jpg in dest; an empty result keeps the current name.
        String oldPath = safe ? db.getOldPath(path) : "";
        File target = target(new File(dest), new File(oldPath.isEmpty() ? path : oldPath).getName());
        if (move) moveFile(file, target);
        else copyFile(file, target);
        // Both moves and copies index the new file and add it to Library; a copy returns here and
        // leaves the source's records as they were.
        Picture picture = index(activity, target);
        ArrayList<Picture> added = new ArrayList<>();
        added.add(picture);
        db.addLibrary(added);
        if (!move) return;
        // For a move, the old path leaves the media store and Library, and a favourite carries
        // over to the new Picture.
        unindex(activity, path);
        db.removeFromLibrary(path);
        if (db.isFavorites(path)) {
            db.removeFavorite(path);
            db.addFavorite(picture);
        }
        // Only moves out of the secure folder clear SAFE and broadcast here; other moves send no
        // broadcast from this method.
        if (safe) {
            db.removeFromSafe(path);
            broadcast(activity, SafeFragment.UPDATE_LIST);
            broadcast(activity, LibraryFragment.UPDATE_LIST);
        }
    }

    /**
     * Moves the pictures into the secure folder safeDir behind a progress dialog: each leaves the
     * media store and the Library table and is recorded in SAFE. Then the safe screen, the
     * library and an open viewer (which drops its page) are told.
     */
    public static void moveFiles(Fragment fragment, final ArrayList<Picture> pictures, final String safeDir, String source) {
        final Activity activity = fragment.getActivity();
        final ProgressDialog dialog = progress(activity, "Moving to Secure Folder", pictures.size());
        ((BaseApplication) activity.getApplication()).getTaskManager().executeTask(new Runnable() {
            @Override
            public void run() {
                DBHandler db = DBHandler.getInstance(activity);
                for (Picture picture : pictures) {
                    File file = new File(picture.getPicturePath());
                    // Collisions are checked within safeDir only; target() prefixes a timestamp
                    // when the name is taken.
                    File target = target(new File(safeDir), file.getName());
                    try {
                        moveFile(file, target);
                        // These records change only after moveFile returned without throwing, so a
                        // failed move leaves SAFE, Library and the media store untouched.
                        db.addToSafe(picture, target.getAbsolutePath());
                        db.removeFromLibrary(picture.getPicturePath());
                        // Removing the media-store row takes the file out of the albums scan,
                        // which reads only the media store.
                        unindex(activity, picture.getPicturePath());
                    } catch (IOException e) {
                        Logs.printLogs("MediaUtils", e.toString());
                    }
                    dialog.incrementProgressBy(1);
                }
                // Told from the UI thread, after the safe screen that started this has registered.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        broadcast(activity, SafeFragment.UPDATE_LIST);
                        broadcast(activity, LibraryFragment.UPDATE_LIST);
                        broadcast(activity, ContentDisplayFragment.UPDATE_LIST);
                    }
                });
            }
        });
    }
}
