// Stand-in for the Cocos engine's CocosHelper (the engine is not rebuilt): the main looper stands in for the game thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
