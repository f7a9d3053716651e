/*
 * Stand-in for the app's backend (not rebuilt): its remote-config and report endpoints. The
 * remote-config document is the JSON file remote_config.json in the app's files folder (none:
 * null, and the callers' defaults apply). Each report (statistics, analytics, install) is written
 * to logcat under the tag AppBackend with its name, data and priority.
 */
package backend;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class AppBackend {
    public static final String TAG = "AppBackend";

    public static void report(String name, Map<String, ?> data, String priority) {
        Log.i(TAG, "report " + name + " " + data + " priority=" + priority);
    }

    public static String fetchRemoteConfig(Context context) {
        File file = new File(context.getFilesDir(), "remote_config.json");
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            Log.w(TAG, "remote config unreadable", e);
            return null;
        }
    }
}
