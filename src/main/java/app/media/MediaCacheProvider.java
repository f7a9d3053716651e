/*
 * Lazily builds one process-wide SimpleCache in the app cache directory, with least-recently-used
 * eviction and a size taken from available memory. The first getInstance call fixes cacheDir from
 * its context and later contexts are ignored. getCache then creates the cache once and shares it
 * through a static field.
 */
package app.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

import common.MemoryInfo;
import util.LogUtil;

public class MediaCacheProvider {
    public static final String TAG;
    public static volatile MediaCacheProvider instance;
    /**
     * Static and set only by the constructor, so it stays null if the first context given was
     * null.
     */
    public static File cacheDir = null;
    public static Cache cache = null;

    static {
        TAG = "m";
    }

    public MediaCacheProvider(Context context) {
        if (context != null) {
            cacheDir = new File(context.getApplicationContext().getCacheDir().getAbsolutePath(), "EXO_CACHE");
        }
    }

    public static MediaCacheProvider getInstance(Context context) {
            if (instance == null) {
                synchronized (MediaCacheProvider.class) {
                    if (instance == null) {
                        instance = new MediaCacheProvider(context);
                    }
                }
            }
        return instance;
    }

    // A tenth of the available memory, or 256 MB once more than 1 GB is available
    public final long calculateCacheSize() {
        long availableMemoryMb = MemoryInfo.getAvailableMemoryMb();
        LogUtil.debug(TAG, "availableMemory =" + availableMemoryMb + " MB");
        // Worked example: 500 MB available gives 524288000 bytes and about 52428800 bytes of
        // cache, while 2000 MB is above 1.0737418E9 and gets the 268435456-byte cap.
        float availableMemoryBytes = (float) (availableMemoryMb * 1048576);
        return availableMemoryBytes > 1.0737418E9f ? 268435456L : (long) (availableMemoryBytes * 0.1f);
    }

    public synchronized Cache getCache() {
        // Returns null while SimpleCache reports the folder locked, and tries again on the next
        // call.
        if (cache == null && !SimpleCache.isCacheFolderLocked(cacheDir)) {
            long cacheSize = calculateCacheSize();
            LogUtil.debug(TAG, "cacheMemory=" + cacheSize);
            cache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(cacheSize));
        }
        return cache;
    }
}
