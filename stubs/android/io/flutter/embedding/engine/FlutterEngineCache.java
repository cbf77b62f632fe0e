// Stand-in for io.flutter.embedding.engine.FlutterEngineCache: the Flutter engine is not served
// in this build. A process-wide map from id to engine.
package io.flutter.embedding.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new ConcurrentHashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    /** Puts engine under id, replacing any earlier one; a null engine removes the entry. */
    public void put(String id, FlutterEngine engine) {
        if (engine == null) {
            engines.remove(id);
        } else {
            engines.put(id, engine);
        }
    }

    public FlutterEngine get(String id) {
        return engines.get(id);
    }
}
