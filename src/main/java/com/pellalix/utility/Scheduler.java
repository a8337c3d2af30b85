/*
 * Posts a Runnable to the main looper's queue. It runs later, even when the caller is already on
 * the main thread.
 */
package com.pellalix.utility;

import android.os.Handler;
import android.os.Looper;

public class Scheduler {

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
