package app.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class GlobalEventBusSetup {
  /** The codec used by GlobalEventBus.EventHandler. */
  public static MessageCodec<Object> getCodec() {
    return GlobalEventBus.GlobalEventBusReplyCodec.INSTANCE;
  }

  /** Sets up an instance of `EventHandler` to handle the events Dart sends through the `binaryMessenger`. */
  public static void register(BinaryMessenger binaryMessenger, GlobalEventBus.EventHandler handler) {
    {
      // A null handler removes the handler.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.GlobalEventBus.onEvent", getCodec());
      if (handler != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // The event comes as a one-element list, as GlobalEventBusReceiver sends it.
                ArrayList<Object> args = (ArrayList<Object>) message;
                GlobalEventBus.GlobalEventBusEvent eventArg = (GlobalEventBus.GlobalEventBusEvent) args.get(0);
                if (eventArg == null) {
                  throw new NullPointerException("eventArg unexpectedly null.");
                }
                handler.onEvent(eventArg);
                wrapped.put("result", null);
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", GlobalEventBus.buildErrorMap(exception));
              }
              reply.reply(wrapped);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
