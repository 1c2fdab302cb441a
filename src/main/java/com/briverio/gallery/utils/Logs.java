/*
 * Sends every debug message through Log.d, with the key used as the log tag.
 */
package com.briverio.gallery.utils;

import android.util.Log;

public class Logs {

    public static void printLogs(String key, String value) {

        Log.d(key, value);
    }

}
