/*
 * Runs MainActivity's full startup under Robolectric with no assertions. setup drives create,
 * start and resume, idling the main looper runs every posted task, and ShadowLog echoes the app's
 * log lines to standard output.
 */
package com.pellalix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with Robolectric as its host and prints its log: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }
}
