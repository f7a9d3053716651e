package http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import interceptor.DebugInterceptor;
import okhttp3.Interceptor;

/**
 * The parameters every request carries (set from Dart, in its order) and the HTTP client's
 * settings: extra interceptors (none by default), the debug server (none) and the platform's TLS.
 */
public final class CommonParams {
    private static final CommonParams INSTANCE = new CommonParams();
    // Replaced whole on each update, so a reader never sees a map being changed.
    private static volatile Map<String, String> params = new LinkedHashMap<>();

    public final List<Interceptor> interceptors = new ArrayList<>();
    public DebugInterceptor.Config debugConfig;

    public static CommonParams getInstance() {
        return INSTANCE;
    }

    public static Map<String, String> getParams() {
        return params;
    }

    /** The given map becomes the whole set of common parameters. */
    public static void updateParams(Map<String, String> map) {
        params = new LinkedHashMap<>(map);
    }

    public boolean useDefaultSsl() {
        return true;
    }
}
