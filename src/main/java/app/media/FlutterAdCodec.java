/*
 * Provides one shared standard codec instance, adding no custom types.
 */
package app.media;

import io.flutter.plugin.common.StandardMessageCodec;

public class FlutterAdCodec extends StandardMessageCodec {
    public static final FlutterAdCodec INSTANCE = new FlutterAdCodec();
}
