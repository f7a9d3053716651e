/*
 * Stand-in for the ad mediation SDK's plugin configuration (not rebuilt): it is handed the app's
 * context and current-activity provider; start() only notes the start in logcat.
 */
package plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import kotlin.jvm.functions.Function0;

public final class AdPluginConfig {
    private final boolean foreground;

    public AdPluginConfig(Context context, Function0<? extends Activity> lastResumeActivity, boolean foreground) {
        this.foreground = foreground;
    }

    public void start() {
        Log.d("AdPluginConfig", "started, foreground=" + foreground);
    }
}
