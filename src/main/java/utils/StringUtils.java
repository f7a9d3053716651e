/*
 * Null-tolerant emptiness check: null and zero-length text both count as empty.
 */
package utils;

public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
