/*
 * Stand-in for the Flutter embedding: an activity that shows a cached engine. It finds the engine in
 * EngineCache by getCachedEngineId(), shows it in a FlutterView and attaches the engine's
 * ActivityAware plugins to itself; onDestroy detaches them and the view, and destroys the engine
 * only if shouldDestroyEngineWithHost().
 */
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cache.EngineCache;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    public String getCachedEngineId() {
        return null;
    }

    public boolean shouldDestroyEngineWithHost() {
        return getCachedEngineId() == null;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getCachedEngineId();
        flutterEngine = EngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist: " + engineId);
        }
        flutterView = new FlutterView(this);
        flutterView.attachToFlutterEngine(flutterEngine);
        setContentView(flutterView);
        flutterEngine.getPlugins().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterView.getAttachedFlutterEngine() == flutterEngine) {
            flutterEngine.getPlugins().detachFromActivity();
            flutterView.detachFromFlutterEngine();
        }
        if (shouldDestroyEngineWithHost()) {
            flutterEngine.destroy();
        }
    }
}
