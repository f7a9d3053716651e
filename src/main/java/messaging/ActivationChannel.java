/*
 * Binds a native activation handler to four message channels, one per method, each named with the
 * prefix fileup.pigeon.ActivationBridge. setHandler wraps each bridge method in a small Call
 * lambda and passes it to register. register installs a handler that runs the lambda on the
 * decoded argument list and replies with a map holding either result or error. When the api is
 * null, every lambda is null and register removes each handler instead.
 */
package messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.media.PigeonUtils;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class ActivationChannel {

  /**
   * Adapts one bridge method to the decoded argument list; whatever it returns becomes the reply's
   * result.
   */
  private interface Call {
    Object answer(ArrayList<Object> args);
  }

  /**
   * Sets up `api` to answer Dart's activation calls through `binaryMessenger`; null clears it.
   */
  public static void setHandler(BinaryMessenger binaryMessenger, ActivationBridge.Handler api) {
    register(binaryMessenger, "getChannel", api == null ? null : args -> api.getChannel());
    register(binaryMessenger, "getActivationTime", api == null ? null : args -> api.getActivationTime());
    register(binaryMessenger, "getActivationCode", api == null ? null : args -> api.getActivationCode());
    // reportInstall reads three strings at indexes 0 to 2, rejects only a null first one, and
    // replies with a null result.
    register(binaryMessenger, "reportInstall", api == null ? null : args -> {
      String channelArg = (String) args.get(0);
      if (channelArg == null) {
        throw new NullPointerException("channelArg unexpectedly null.");
      }
      api.reportInstall(channelArg, (String) args.get(1), (String) args.get(2));
      return null;
    });
  }

  /**
   * Each method has its own channel; every reply is a map with "result" or "error".
   */
  private static void register(BinaryMessenger binaryMessenger, String method, Call call) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(
            binaryMessenger, "fileup.pigeon.ActivationBridge." + method, StandardMessageCodec.INSTANCE);
    if (call != null) {
      channel.setMessageHandler((message, reply) -> {
        Map<String, Object> wrapped = new HashMap<>();
        try {
          // The message is cast to a list that the three getters ignore. Any Error or
          // RuntimeException is caught here, so a throwing method still produces a reply, carrying
          // an error map.
          wrapped.put("result", call.answer((ArrayList<Object>) message));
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
