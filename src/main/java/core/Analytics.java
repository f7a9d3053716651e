package core;

import java.util.HashMap;
import java.util.Map;

import backend.AppBackend;

/** An analytics event with its values, reported to the statistics reporter: event(name).put(k, v).report(). */
public final class Analytics {
    private final String name;
    private final Map<String, Object> data = new HashMap<>();

    private Analytics(String name) {
        this.name = name;
    }

    public static Analytics event(String name) {
        return new Analytics(name);
    }

    public Analytics put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public void report() {
        AppBackend.report(name, data, "normal");
    }
}
