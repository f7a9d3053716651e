package monitor;

import java.io.IOException;

import log.Logger;
import okhttp3.Call;
import okhttp3.EventListener;

/** Watches the client's calls: how long each took or why it failed, reported to the log. */
public final class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /** One listener per call, timing it from start to end or failure. */
    public final EventListener.Factory eventListenerFactory = call -> new EventListener() {
        private final long start = System.nanoTime();

        @Override
        public void callEnd(Call call) {
            report(describe(call) + " took " + millis() + " ms");
        }

        @Override
        public void callFailed(Call call, IOException e) {
            report(describe(call) + " failed after " + millis() + " ms: " + e);
        }

        private long millis() {
            return (System.nanoTime() - start) / 1_000_000;
        }
    };

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    private static String describe(Call call) {
        return call.request().method() + " " + call.request().url();
    }

    public void report(String line) {
        Logger.debug("NetworkMonitor", line);
    }
}
