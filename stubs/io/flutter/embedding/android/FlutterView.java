/* Stand-in for the Flutter embedding: the view that shows an engine.. */
package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends View {
    private FlutterEngine engine;

    public FlutterView(Context context) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        if (engine != null) {
            detachFromFlutterEngine();
        }
        engine = flutterEngine;
        engine.getPlatformViewsController().attachToView(this);
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return engine;
    }

    /** Detaches this view from its engine. */
    public void detachFromFlutterEngine() {
        if (engine != null) {
            engine.getPlatformViewsController().detachFromView();
            engine = null;
        }
    }
}
