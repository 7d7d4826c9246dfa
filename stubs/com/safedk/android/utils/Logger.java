// Stand-in for the SafeDK ad-monitoring SDK's logger (not served by the registry): the app's
// instrumented call sites log through it; here it writes to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
