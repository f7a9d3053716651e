/*
 * Thin forwarders to mh.LogUtil: d and debug both log at debug level, and error passes its
 * Throwable along unchanged.
 */
package log;

import mh.LogUtil;

public final class Logger {

    public static void d(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void warn(String tag, String message) {
        LogUtil.warn(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        LogUtil.error(tag, message, t);
    }
}
