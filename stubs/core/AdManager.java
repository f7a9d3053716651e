/*
 * Stand-in for the ad mediation SDK (not rebuilt): its manager. init reads the config that
 * configUrl names, a local JSON file of placement id -> format ("interstitial", "open_ad",
 * "reward", ...); getLoader gives a loader for each placement listed there and null for any other.
 */
package core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private final Map<String, String> formats = new HashMap<>();

    public void init(AdConfig config) throws IOException, JSONException {
        formats.clear();
        JSONObject placements = new JSONObject(
                new String(Files.readAllBytes(new File(config.configUrl).toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> ids = placements.keys(); ids.hasNext(); ) {
            String id = ids.next();
            formats.put(id, placements.getString(id));
        }
    }

    public AdLoader getLoader(Context context, String placementId) {
        String format = formats.get(placementId);
        return format == null ? null : new AdLoader(format);
    }
}
