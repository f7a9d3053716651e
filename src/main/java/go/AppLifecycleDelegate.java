/*
 * A single shared instance that only writes one info line through LogUtil, under the tag
 * AppLifecycle, for each application callback; it stores and changes nothing.
 */
package go;

import android.content.Context;
import android.content.res.Configuration;

import mh.LogUtil;

/**
 * Receives the application's lifecycle steps and logs each, as FileUpApplication's
 * ActivityLifecycleTracker does for activities.
 */
public final class AppLifecycleDelegate {
    private static final String TAG = "AppLifecycle";
    private static final AppLifecycleDelegate INSTANCE = new AppLifecycleDelegate();

    public static AppLifecycleDelegate getInstance() {
        return INSTANCE;
    }

    /**
     * It only logs; base is neither used nor kept.
     */
    public void attachBaseContext(Context base) {
        LogUtil.info(TAG, "attachBaseContext");
    }

    public void onCreate() {
        LogUtil.info(TAG, "onCreate");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.info(TAG, "onConfigurationChanged");
    }

    public void onLowMemory() {
        LogUtil.info(TAG, "onLowMemory");
    }

    /**
     * The raw level is logged as it is, e.g. level 20 logs "onTrimMemory level=20".
     */
    public void onTrimMemory(int level) {
        LogUtil.info(TAG, "onTrimMemory level=" + level);
    }

    public void onTerminate() {
        LogUtil.info(TAG, "onTerminate");
    }
}
