// Stand-in for Audience Network's AdSettings.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdSettings {

    public static void turnOnSDKDebugger(Context context) {
        Log.d("AdSettings", "SDK debugger on");
    }
}
