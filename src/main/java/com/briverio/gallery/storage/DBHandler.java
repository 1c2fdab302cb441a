/*
 * Keeps the gallery's favorites, scanned library, private-code and safe records in one SQLite
 * database, reached through a single shared helper. Every public operation opens the database
 * through getDatabase, does its work, and releases it with closeDatabase, so calls do not keep a
 * connection across each other. Records are read back into Picture objects by column position, so
 * the column order written in onCreate is what each reader relies on. Library rows are grouped
 * into date-labelled Section lists, newest first, while favorite and safe lists come back as flat
 * lists in reversed query order.
 */
package com.briverio.gallery.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.utils.Logs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

// database functions
public class DBHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "Photos";
    /**
     * Single shared helper built by getInstance; it is null until the first call.
     */
    private static DBHandler mHandler;
    /**
     * Table and column names are joined straight into SQL text, so they must stay plain
     * identifiers that match the schema in onCreate.
     */
    private final String TABLE_FAVORITE = "Favorite";
    private final String TABLE_LIBRARY = "Library";
    private final String TABLE_PVT = "PVT";
    private final String TABLE_SAFE = "SAFE";
    private final String FILE_PATH = "file_path";
    private final String MEDIA_TYPE = "media_type";
    private final String NAME = "name";
    private final String SIZE = "size";
    private final String DATE_TAKEN = "date_taken";
    private final String CITY_STATE = "city_state";
    private final String SAFE_FILE_PATH = "safe_file_path";
    private final String CODE = "CODE";

    private DBHandler(Context context) {
        // create database
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Checks for null twice so that only the first caller pays for the lock. It holds the
     * application context, so the shared helper does not keep a caller's Activity alive.
     */
    public static DBHandler getInstance(final Context context) {
        if (mHandler == null) {
            synchronized (SQLiteOpenHelper.class) {
                if (mHandler == null) {
                    mHandler = new DBHandler(context.getApplicationContext());
                }
            }

        }
        return mHandler;
    }

    public void addFavorite(Picture picture) {
        // adding to favorites
        SQLiteDatabase database = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, picture.getPicturePath());
        values.put(MEDIA_TYPE, picture.getMEDIA_TYPE());
        values.put(NAME, picture.getPicturName());
        values.put(SIZE, picture.getPictureSize());
        values.put(DATE_TAKEN, picture.getDateUpdated());
        // file_path is the primary key here, so favoriting the same path again replaces the old
        // row instead of failing.
        database.insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        closeDatabase();
    }

    public void addLibrary(ArrayList<Picture> folderList) {
        // adding to library
        SQLiteDatabase database = this.getDatabase();
        // One transaction wraps the whole batch, so the inserts are committed together and a
        // thrown insert rolls back every row from this call.
        database.beginTransaction();
        try {
            for (Picture picture : folderList) {
                ContentValues values = new ContentValues();
                values.put(FILE_PATH, picture.getPicturePath());
                values.put(MEDIA_TYPE, picture.getMEDIA_TYPE());
                values.put(NAME, picture.getPicturName());
                values.put(SIZE, picture.getPictureSize());
                values.put(DATE_TAKEN, picture.getDateUpdated());
                values.put(CITY_STATE, picture.getLocation());
                database.insertWithOnConflict(TABLE_LIBRARY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // batch is discarded and the exception still propagates after this.
            database.endTransaction();
        }
        closeDatabase();
    }

    public void addPVTCode(String code) {
        // adding to PVT
        removePVTCode();
        SQLiteDatabase database = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put(CODE, code);
        database.insertWithOnConflict(TABLE_PVT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        closeDatabase();
    }

    public void addToSafe(Picture picture, String safePath) {
        // adding to safe
        SQLiteDatabase database = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put(SAFE_FILE_PATH, safePath);
        values.put(FILE_PATH, picture.getPicturePath());
        values.put(MEDIA_TYPE, picture.getMEDIA_TYPE());
        values.put(NAME, picture.getPicturName());
        values.put(SIZE, picture.getPictureSize());
        values.put(DATE_TAKEN, picture.getDateUpdated());
        // safe_file_path is the key, so storing a second picture under the same safe path replaces
        // the first record.
        database.insertWithOnConflict(TABLE_SAFE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        //close db and remove from favoriutes if isfav
        database.execSQL("DELETE FROM " + TABLE_FAVORITE + " WHERE " + FILE_PATH + " = ?", new Object[]{String.valueOf(picture.getPicturePath())});
        closeDatabase();
    }

    /**
     * Hands this helper back to OpenHelperManager; every method calls it after its cursor is
     * closed, pairing it with the earlier getDatabase call.
     */
    protected void closeDatabase() {
        OpenHelperManager.releaseHelper(this);
    }

    public ArrayList<Picture> getAllFavorites() {
        ArrayList<Picture> pictureList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_FAVORITE;
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Picture picture = new Picture();
                    // Positions follow the favorite table's column order: file_path, media_type,
                    // name, size, date_taken.
                    picture.setPicturePath(cursor.getString(0));
                    picture.setMEDIA_TYPE(cursor.getInt(1));
                    picture.setPicturName(cursor.getString(2));
                    picture.setPictureSize(cursor.getString(3));
                    picture.setDateUpdated(cursor.getString(4));
                    picture.setFavorite(true);
                    pictureList.add(picture);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        }
        cursor.close();
        this.closeDatabase();
        // Reverses the order the query returned rows in, since the query has no ORDER BY of its
        // own.
        Collections.reverse(pictureList);
        return pictureList;
    }

    public ArrayList<Section> getAllFromLibrary() {
        // Rows arrive sorted by date_taken descending, and the grouping below depends on rows with
        // the same day arriving next to each other.
        String selectQuery = "SELECT * FROM " + TABLE_LIBRARY + " ORDER BY " + DATE_TAKEN + " DESC";
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<Section> sectionsList = new ArrayList<>();
        ArrayList<Picture> pictureList = new ArrayList<>();
        SimpleDateFormat sectionFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        try {
            if (cursor.moveToFirst()) {
                // Empty until the first row is handled, which stops the first row from flushing an
                // empty section.
                String oldDate = "";
                while (true) {
                    Picture picture = new Picture();
                    picture.setPicturePath(cursor.getString(0));
                    picture.setMEDIA_TYPE(cursor.getInt(1));
                    picture.setPicturName(cursor.getString(2));
                    picture.setPictureSize(cursor.getString(3));
                    String picDate = "";
                    try {
                        // date_taken is read as seconds and multiplied by 1000 for Date's
                        // milliseconds; for example "86400" becomes 86400000 ms and is then
                        // formatted as a day label like "MMM dd, yyyy".
                        picDate = sectionFormat.format(new Date(Long.parseLong(cursor.getString(4)) * 1000L));
                    } catch (Exception e) {
                        // A missing or non-numeric date falls back to the file's modification
                        // time; File.lastModified gives 0 for a missing file, so such a row is
                        // labelled with the epoch day.
                        File file = new File(picture.getPicturePath());
                        picDate = sectionFormat.format(new Date(file.lastModified()));
                    }


                    // Each row does its own favorite lookup, which calls getDatabase and
                    // closeDatabase while this cursor is still open.
                    picture.setFavorite(isFavorites(picture.getPicturePath()));
                    // For dates A, A, B: the first A only adds to the list, the second A matches,
                    // and B flushes a section A with two pictures before starting a new list.
                    if (!oldDate.equals(picDate) && !oldDate.equals("")) {
                        //something new started now creating a section and adding pictures
                        Section section = new Section();
                        section.setDate(oldDate);
                        section.setPictureList(pictureList);
                        sectionsList.add(section);
                        pictureList = new ArrayList<>();
                    }
                    pictureList.add(picture);
                    // The last row always closes out the current list as a section, so a single
                    // row still produces one section.
                    if (!cursor.moveToNext()) {
                        //empty, creating new section with what is available
                        Section section = new Section();
                        section.setDate(picDate);
                        section.setPictureList(pictureList);
                        sectionsList.add(section);
                        break;
                    }
                    // Updated only after the end check, so it always holds the day of the row just
                    // added when the next row is compared.
                    oldDate = picDate;
                }
            }
        } catch (Exception e) {
            // An error is printed and the sections finished so far are returned, while the list
            // being built at that moment is dropped.
            e.printStackTrace();
        }
        cursor.close();
        this.closeDatabase();
        return sectionsList;
    }

    //get all pvt pictures
    public ArrayList<Picture> getAllFromSafe() {
        ArrayList<Picture> pictureList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SAFE;
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Picture picture = new Picture();
                    picture.setPicturePath(cursor.getString(0));
                    // Safe columns run safe_file_path, file_path, media_type, name, size,
                    // date_taken; index 0 fills the picture path with the safe location, and index
                    // 1 is not read.
                    picture.setMEDIA_TYPE(cursor.getInt(2));
                    picture.setPicturName(cursor.getString(3));
                    picture.setPictureSize(cursor.getString(4));
                    picture.setDateUpdated(cursor.getString(5));
                    picture.setFavorite(false);
                    pictureList.add(picture);
                } while (cursor.moveToNext());
            }
        } finally {
            // A failed read reaches the caller instead of a shorter list.
            cursor.close();
            this.closeDatabase();
        }
        // Reverses the order the query returned rows in.
        Collections.reverse(pictureList);
        return pictureList;
    }

    protected SQLiteDatabase getDatabase() {
        // Called before every getWritableDatabase, so each access is paired with a later
        // closeDatabase.
        OpenHelperManager.requireConnection();
        return this.getWritableDatabase();
    }

    /**
     * Returns null when no row has this safe path; safe_file_path is the primary key, so at most
     * one row can match.
     */
    public Picture getFromSafe(String safeFilePath) {
        Picture picture = null;
        SQLiteDatabase database = getDatabase();
        String selectSafeInfo = "SELECT * FROM " + TABLE_SAFE + " WHERE " + SAFE_FILE_PATH + " = ?";
        Cursor cursor = database.rawQuery(selectSafeInfo, new String[]{String.valueOf(safeFilePath)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    picture = new Picture();
                    picture.setPicturePath(cursor.getString(0));
                    picture.setMEDIA_TYPE(cursor.getInt(2));
                    picture.setPicturName(cursor.getString(3));
                    picture.setPictureSize(cursor.getString(4));
                    picture.setDateUpdated(cursor.getString(5));
                    picture.setFavorite(false);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        cursor.close();
        this.closeDatabase();
        return picture;
    }

    /**
     * Maps a safe location back to the file_path stored with it, or returns an empty string when
     * nothing matches or the read fails.
     */
    public String getOldPath(String safePath) {
        String path = "";
        SQLiteDatabase database = getDatabase();
        String selectSafeInfo = "SELECT file_path FROM " + TABLE_SAFE + " WHERE " + SAFE_FILE_PATH + " = ?";
        Cursor cursor = database.rawQuery(selectSafeInfo, new String[]{String.valueOf(safePath)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    path = cursor.getString(0);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        cursor.close();
        this.closeDatabase();
        return path;
    }

    /**
     * With no try block, a read error reaches the caller; an empty table returns an empty string,
     * and if several rows existed the last one read would win.
     */
    public String getPVTCode() {
        String code = "";
        String selectQuery = "SELECT * FROM " + TABLE_PVT;
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                code = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        this.closeDatabase();
        return code;
    }

    public int getSafeCount() {
        // COUNT(*) always returns exactly one row, so the loop runs once and a failed read leaves
        // the count at 0.
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_SAFE;
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        }
        cursor.close();
        this.closeDatabase();
        return count;
    }

    /**
     * Takes the database as an argument because it runs inside onUpgrade, where calling
     * getWritableDatabase again would re-enter the open in progress.
     */
    public int getStructure(String tableName, SQLiteDatabase db) {
        int response = 0;
        String selectQuery = "PRAGMA table_info(" + tableName + ")";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    response = cursor.getCount();
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logs.printLogs("Database favorite", e.toString());
        }
        cursor.close();
        return response;
    }

    /**
     * Reports true when at least one favorite row has this exact path; a read error reports false.
     */
    public boolean isFavorites(String path) {
        boolean isDone = false;
        String selectQuery = "SELECT * FROM " + TABLE_FAVORITE + " WHERE " + FILE_PATH + " = ?";
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(path)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    isDone = true;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        }
        cursor.close();
        this.closeDatabase();
        return isDone;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating tables
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + "(" + FILE_PATH + " TEXT PRIMARY KEY, " + MEDIA_TYPE + " INT, " + NAME + " TEXT, " + SIZE + " TEXT, " + DATE_TAKEN + " TEXT)";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARY + "(" + FILE_PATH + " TEXT PRIMARY KEY, " + MEDIA_TYPE + " INT, " + NAME + " TEXT, " + SIZE + " TEXT, " + DATE_TAKEN + " TEXT," + CITY_STATE + " TEXT)";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PVT + "(" + CODE + " TEXT)";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SAFE + "(" + SAFE_FILE_PATH + " TEXT PRIMARY KEY, " + FILE_PATH + " TEXT, " + MEDIA_TYPE + " INT, " + NAME + " TEXT, " + SIZE + " TEXT, " + DATE_TAKEN + " TEXT)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older favorite table if its column count differs
        int columnCount = getStructure(TABLE_FAVORITE, db);
        // Five is the column count onCreate gives the favorite table; a table with any other
        // count, for example six, is dropped and rebuilt empty.
        if (!(columnCount == 5)) {
            String CREATE_TABLE = "DROP TABLE IF EXISTS " + TABLE_FAVORITE;
            db.execSQL(CREATE_TABLE);
            // Only missing tables are created here, so the library, PVT and safe tables keep their
            // schema and rows.
            this.onCreate(db);
        }

    }

    public void removeAllLibrary() {
        SQLiteDatabase db = this.getDatabase();
        // Clears every library row, leaving favorites and safe records untouched.
        db.execSQL("DELETE FROM " + TABLE_LIBRARY);
        this.closeDatabase();
    }

    public void removeFavorite(String path) {
        SQLiteDatabase db = this.getDatabase();
        db.execSQL("DELETE FROM " + TABLE_FAVORITE + " WHERE " + FILE_PATH + " = ?", new Object[]{String.valueOf(path)});
        this.closeDatabase();
    }

    public void removeFromLibrary(String path) {
        SQLiteDatabase db = this.getDatabase();
        // The path is bound as a parameter, so quotes in a file path cannot change the statement.
        db.execSQL("DELETE FROM " + TABLE_LIBRARY + " WHERE " + FILE_PATH + " = ?", new Object[]{String.valueOf(path)});
        this.closeDatabase();
    }

    //remove from safe
    public void removeFromSafe(String picturePath) {
        SQLiteDatabase db = this.getDatabase();
        // Matches by the safe location, the key written by addToSafe, not by the original file
        // path.
        db.execSQL("DELETE FROM " + TABLE_SAFE + " WHERE " + SAFE_FILE_PATH + " = ?", new Object[]{String.valueOf(picturePath)});
        this.closeDatabase();
    }

    public void removePVTCode() {
        SQLiteDatabase db = this.getDatabase();
        // Empties the PVT table; addPVTCode runs this first so that only one code row remains.
        db.execSQL("DELETE FROM " + TABLE_PVT);
        this.closeDatabase();
    }
}
