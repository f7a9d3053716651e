package kk;

import android.app.Activity;
import android.app.Application;

/**
 * Tells a listener when the app comes to the foreground (its first activity starts) and goes to
 * the background (its last started activity stops), counting the started activities.
 */
public final class AppStateMonitor {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    public interface Listener {
        void onFront();

        void onBack();
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    public void register(Application application, Listener listener) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (++started == 1) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--started == 0) {
                    listener.onBack();
                }
            }
        });
    }
}
