package com.briverio.gallery.storage;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Counts the users of the database: each requireConnection is paired with one releaseHelper, and
 * the helper is closed only when the last user releases it, so nested and concurrent use share
 * one open connection.
 */
public class OpenHelperManager {

    private static int mUsers = 0;

    public static synchronized void requireConnection() {
        mUsers++;
    }

    public static synchronized void releaseHelper(SQLiteOpenHelper helper) {
        if (mUsers > 0 && --mUsers == 0) {
            helper.close();
        }
    }
}
