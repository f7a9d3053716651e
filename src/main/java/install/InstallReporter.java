package install;

import java.util.HashMap;
import java.util.Map;

import backend.AppBackend;

/**
 * Sends the install report that Dart builds from the referrer to the statistics backend.
 */
public final class InstallReporter {

    public void reportInstall(String channel, String subChannel, String installInfo) {
        Map<String, String> data = new HashMap<>();
        data.put("channel", channel);
        data.put("sub_channel", subChannel);
        data.put("install_info", installInfo);
        AppBackend.report("install", data, "high");
    }
}
