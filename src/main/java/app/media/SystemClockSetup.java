/*
 * Answers Dart's uptime request by calling SystemClockPigeon.SystemClockApi.uptime and replying
 * with its Long value. If uptime throws, it replies with an error map from
 * SystemClockPigeon.wrapError instead, and a null api clears the handler.
 */
package app.media;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class SystemClockSetup {
  /** The codec used by SystemClock. */
  public static MessageCodec<Object> getCodec() {
    return SystemClockPigeon.SystemClockCodec.INSTANCE;
  }

  /** Sets up an instance of `SystemClock` to handle messages through the `binaryMessenger`. */
  public static void register(BinaryMessenger binaryMessenger, SystemClockPigeon.SystemClockApi api) {
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.SystemClock.uptime", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              // The message carries no arguments and is ignored; the reply map is built fresh for
              // every call.
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // A null from uptime is sent as a null result, not as an error.
                Long output = api.uptime();
                wrapped.put("result", output);
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", SystemClockPigeon.wrapError(exception));
              }
              reply.reply(wrapped);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
