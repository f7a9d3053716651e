/*
 * Short-named forwarders to mh.LogUtil; e logs an error with a null Throwable.
 */
package logging;

import mh.LogUtil;

public final class Logger {

    public static void i(String tag, String message) {
        LogUtil.info(tag, message);
    }

    public static void w(String tag, String message) {
        LogUtil.warn(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtil.error(tag, message, null);
    }
}
