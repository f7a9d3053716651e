/*
 * Registers or removes the native handler for Dart's openPlayer call on a single channel. The
 * reply is a map holding a null result on success, or an error map built by PigeonUtils when
 * openPlayer throws.
 */
package messaging;

import java.util.HashMap;
import java.util.Map;

import app.media.PigeonUtils;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class CastChannel {

  /**
   * Sets up `api` to handle Dart's openPlayer through `binaryMessenger`; null clears it.
   */
  public static void setHandler(BinaryMessenger binaryMessenger, CastBridge.Handler api) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(
            binaryMessenger, "fileup.pigeon.CastBridge.openPlayer", StandardMessageCodec.INSTANCE);
    if (api != null) {
      channel.setMessageHandler((message, reply) -> {
        Map<String, Object> wrapped = new HashMap<>();
        try {
          api.openPlayer();
          // openPlayer returns nothing, so the result key is present but null; the incoming
          // message is never read.
          wrapped.put("result", null);
        }
        catch (Error | RuntimeException exception) {
          wrapped.put("error", PigeonUtils.buildErrorMap(exception));
        }
        reply.reply(wrapped);
      });
    } else {
      channel.setMessageHandler(null);
    }
  }
}
