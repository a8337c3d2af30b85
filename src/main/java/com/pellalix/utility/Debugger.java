/*
 * Static log calls at error, info and debug level, all under one tag, so a single logcat filter
 * shows them.
 */
package com.pellalix.utility;

import android.util.Log;

public class Debugger {
    private static final String TAG = "Debugger";

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }

    public static void LogI(String msg) {
        Log.i(TAG, msg);
    }

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }
}
