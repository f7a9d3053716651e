/* Stand-in for the audio_service plugin: how it gets the engine that the app shares with it. */
package km;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterEngineProvider {
    FlutterEngine getFlutterEngine();
}
