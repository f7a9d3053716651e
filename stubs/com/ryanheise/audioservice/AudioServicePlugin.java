/* Stand-in for the audio_service plugin: its engine provider and the id of the engine it shares. */
package com.ryanheise.audioservice;

import km.FlutterEngineProvider;

public final class AudioServicePlugin {
    public static FlutterEngineProvider flutterEngineProvider;
    private static String engineId;

    public static void setFlutterEngineId(String id) {
        engineId = id;
    }

    public static String getFlutterEngineId() {
        return engineId;
    }
}
