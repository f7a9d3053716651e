/*
 * Installs the native receiver for events that an engine's Dart side dispatches. It decodes them
 * with EventApi's codec, so the first list element arrives as an EventApi.Event. Each call is
 * answered with a map holding a null result, or an error map when the event is missing or the
 * handler throws.
 */
package messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.EventApi;
import app.media.PigeonUtils;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

public final class EventBusChannel {

  /**
   * Sets up `api` to receive the events Dart dispatches through `binaryMessenger`; null clears it.
   */
  public static void setHandler(BinaryMessenger binaryMessenger, EventBus.Handler api) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(
            binaryMessenger, "fileup.pigeon.EventBus.dispatchEvent", EventApi.EventApiCodec.INSTANCE);
    if (api != null) {
      channel.setMessageHandler((message, reply) -> {
        Map<String, Object> wrapped = new HashMap<>();
        try {
          // The message is a one-element list. A null element is reported back to Dart as an error
          // and never reaches the handler.
          ArrayList<Object> args = (ArrayList<Object>) message;
          EventApi.Event eventArg = (EventApi.Event) args.get(0);
          if (eventArg == null) {
            throw new NullPointerException("eventArg unexpectedly null.");
          }
          api.dispatchEvent(eventArg);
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
