// Stand-in for the Cocos script engine (not rebuilt): each script line it is given is logged, so a run shows what reached the game.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosScript";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
