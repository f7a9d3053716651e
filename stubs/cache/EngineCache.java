/* Stand-in for the Flutter embedding: engines kept by id, so an activity can show one that lives on. */
package cache;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

public final class EngineCache {
    private static final EngineCache INSTANCE = new EngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static EngineCache getInstance() {
        return INSTANCE;
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public void put(String engineId, FlutterEngine engine) {
        if (engine == null) {
            engines.remove(engineId);
        } else {
            engines.put(engineId, engine);
        }
    }
}
