/* Stand-in for the ad mediation SDK (not rebuilt): a load request with its string extras. */
package core;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    private final Map<String, String> extras;

    private AdRequest(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public static final class Builder {
        private final Map<String, String> extras = new HashMap<>();

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
