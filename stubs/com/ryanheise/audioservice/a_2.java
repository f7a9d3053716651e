/* Stand-in for the audio_service plugin: its engine provider and the id of the engine it shares. */
package com.ryanheise.audioservice;

import km.FlutterEngineProvider;

public final class a_2 {
    public static FlutterEngineProvider g;
    private static String engineId;

    public static void R(String id) {
        engineId = id;
    }

    public static String D() {
        return engineId;
    }
}
