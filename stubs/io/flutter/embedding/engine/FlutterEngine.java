/*
 * Stand-in for the Flutter embedding: an engine with its messenger, plugins and platform-views
 * controller. No Dart code runs in it; the Dart side is whoever uses getDartExecutor().dartEnd().
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(context, dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        plugins.removeAll();
        destroyed = true;
    }
}
