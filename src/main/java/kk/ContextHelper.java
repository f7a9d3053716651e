package kk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The context the application attaches: the base context under a configuration of its own, which
 * onConfigurationChanged keeps up to date.
 */
public final class ContextHelper {

    public static Context wrap(Context base) {
        return base.createConfigurationContext(new Configuration(base.getResources().getConfiguration()));
    }

    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        context.getResources().updateConfiguration(newConfig, context.getResources().getDisplayMetrics());
    }
}
