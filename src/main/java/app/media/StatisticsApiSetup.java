/*
 * Passes statistics events from Dart to a StatisticsPigeon.StatisticsApi over two channels, one
 * for reportNormal and one for reportHigh, which share the same argument layout. Each handler
 * reads an event name and an optional data map, then calls the api. It always replies once, with
 * either a null "result" or an "error" from StatisticsPigeon.wrapError. A null api clears both
 * handlers.
 */
package app.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class StatisticsApiSetup {
  /** The codec used by StatisticsApi. */
  public static MessageCodec<Object> getCodec() {
    return StatisticsPigeon.StatisticsApiCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `StatisticsApi` to handle messages through the `binaryMessenger`.
   */
  public static void register(BinaryMessenger binaryMessenger, StatisticsPigeon.StatisticsApi api) {
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.StatisticsApi.reportNormal", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventArg = (String) args.get(0);
            if (eventArg == null) {
              throw new NullPointerException("eventArg unexpectedly null.");
            }
            // Data is not null-checked and may reach the api as null. The cast is unchecked, so
            // non-string keys or values are not detected here.
            Map<String, String> dataArg = (Map<String, String>) args.get(1);
            api.reportNormal(eventArg, dataArg);
            wrapped.put("result", null);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", StatisticsPigeon.wrapError(exception));
          }
          // Replying after the try/catch guarantees one answer whether the api returned or threw.
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.StatisticsApi.reportHigh", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String eventArg = (String) args.get(0);
            if (eventArg == null) {
              throw new NullPointerException("eventArg unexpectedly null.");
            }
            // This follows the same layout as reportNormal: index 0 is the event and index 1 is
            // the optional map.
            Map<String, String> dataArg = (Map<String, String>) args.get(1);
            api.reportHigh(eventArg, dataArg);
            wrapped.put("result", null);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", StatisticsPigeon.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
