/*
 * Static wrappers over MMKV's default instance that store and read strings and longs by key. A
 * missing key reads as an empty string or 0.
 */
package storage;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value storage, over MMKV's default instance.
 */
public final class Prefs {

    public static String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key, "");
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static long getLong(String key) {
        return MMKV.defaultMMKV().decodeLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
