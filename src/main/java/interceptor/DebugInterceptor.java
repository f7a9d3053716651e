package interceptor;

import java.io.IOException;

import monitor.NetworkMonitor;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Debug builds only: sends every request to the debug server that the config names (its scheme,
 * host and port; the path and query stay) and reports each redirect to the network monitor.
 */
public final class DebugInterceptor implements Interceptor {

    public static final class Config {
        /** The debug server, e.g. http://localhost:8080. */
        public final String serverUrl;

        public Config(String serverUrl) {
            this.serverUrl = serverUrl;
        }
    }

    private final HttpUrl server;
    private final NetworkMonitor monitor;

    public DebugInterceptor(Config config, NetworkMonitor monitor) {
        this.server = HttpUrl.get(config.serverUrl);
        this.monitor = monitor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        monitor.report("debug server: " + request.url() + " -> " + url);
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
