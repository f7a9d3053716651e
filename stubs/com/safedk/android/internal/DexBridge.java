/* Stand-in for the SafeDK ad-monitoring SDK (not rebuilt): its hook at the application's start. */
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    public static void appClassOnCreateBefore(Application application) { }
}
