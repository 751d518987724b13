/*
 * Stand-in for the Crashlytics SDK, which no package registry serves: only the member that the
 * game calls, writing its message to the Android log instead of a crash report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
