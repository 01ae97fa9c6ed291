/*
 * Sends each error message straight to Android's logcat at error level.
 */
package com.lanlevan.android_panoplayer.core;

import android.util.Log;

public class DLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
