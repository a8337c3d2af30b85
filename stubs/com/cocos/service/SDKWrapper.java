// Stand-in for the Cocos service SDKWrapper (the engine is not rebuilt): one instance that logs its start.
package com.cocos.service;

import android.app.Activity;
import android.util.Log;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper shared() {
        return instance;
    }

    public void init(Activity activity) {
        Log.i("SDKWrapper", "init " + activity.getClass().getName());
    }
}
