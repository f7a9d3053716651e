package config;

/**
 * Build settings decided at start: whether this is a debug build.
 */
public final class AppConfig {
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
