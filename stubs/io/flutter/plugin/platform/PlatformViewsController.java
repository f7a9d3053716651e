/* Stand-in for the Flutter embedding: keeps the FlutterView that shows the engine, in field d. */
package io.flutter.plugin.platform;

import io.flutter.embedding.android.FlutterView;

public class PlatformViewsController {
    private FlutterView d;

    public void attachToView(FlutterView view) {
        d = view;
    }

    public void detachFromView() {
        d = null;
    }
}
