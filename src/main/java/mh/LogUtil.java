/*
 * Gives each log level a fixed priority number and forwards the line to every printer registered
 * in LogConfig, in the order they were added.
 */
package mh;

/**
 * Hands each line to the LogConfig printers with its priority: 1 verbose, 2 debug, 3 info, 4 warn,
 * 5 error.
 */
public final class LogUtil {

    public static void verbose(String tag, String message) {
        print(1, tag, message, null);
    }

    public static void debug(String tag, String message) {
        print(2, tag, message, null);
    }

    public static void info(String tag, String message) {
        print(3, tag, message, null);
    }

    public static void warn(String tag, String message) {
        print(4, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        print(5, tag, message, t);
    }

    /**
     * With no printers registered, the line is dropped. Only error passes a throwable; the other
     * levels pass null.
     */
    private static void print(int priority, String tag, String message, Throwable t) {
        for (LogConfig.Printer printer : LogConfig.getPrinters()) {
            printer.log(priority, tag, message, t);
        }
    }
}
