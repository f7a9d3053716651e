/* Stand-in for the SafeDK ad-monitoring SDK (not rebuilt): its logger, to logcat. */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
