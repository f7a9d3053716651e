package activation;

import java.util.UUID;

import storage.Prefs;

/**
 * The app's activation: its channel, the time of the first activation and the activation code,
 * kept in Prefs from the first activation on.
 */
public final class ActivationService {
    /** The store the app is distributed through. */
    static final String CHANNEL = "google_play";

    private static final String KEY_CHANNEL = "activation_channel";
    private static final String KEY_TIME = "activation_time";
    private static final String KEY_CODE = "activation_code";

    /** Records the activation on the first call; later calls keep it. */
    public void activate() {
        if (getTime() == 0L) {
            Prefs.putString(KEY_CHANNEL, CHANNEL);
            Prefs.putString(KEY_CODE, UUID.randomUUID().toString());
            Prefs.putLong(KEY_TIME, System.currentTimeMillis());
        }
    }

    public String getChannel() {
        return Prefs.getString(KEY_CHANNEL);
    }

    public long getTime() {
        return Prefs.getLong(KEY_TIME);
    }

    public String getCode() {
        return Prefs.getString(KEY_CODE);
    }
}
