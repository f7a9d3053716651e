package fe;

import android.util.Log;

/**
 * Writes log lines and exceptions to logcat.
 */
public final class LogReporter {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable t) {
        Log.e("LogReporter", Log.getStackTraceString(t));
    }
}
