/*
 * Exposes a ShortcutPigeon.ShortcutApi to Dart over three channels: creating or updating a
 * shortcut, checking whether one exists, and asking whether pinning is supported. Only the create
 * channel uses a background task queue and replies asynchronously through a ShortcutPigeon.Result.
 * The other two call the api on the default thread and reply at once. Every handler answers with a
 * map holding either "result" or an "error" from ShortcutPigeon.wrapError, and a null api clears
 * all three handlers.
 */
package app.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class ShortcutApiSetup {
  /** The codec used by ShortcutApi. */
  public static MessageCodec<Object> getCodec() {
    return ShortcutPigeon.ShortcutApiCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `ShortcutApi` to handle messages through the `binaryMessenger`.
   */
  public static void register(BinaryMessenger binaryMessenger, ShortcutPigeon.ShortcutApi api) {
    // The queue is made once and is given only to the create channel.
    BinaryMessenger.TaskQueue taskQueue = binaryMessenger.makeBackgroundTaskQueue();
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.ShortcutApi.createOrUpdateShortcut", getCodec(), taskQueue);
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            // The cast depends on getCodec() decoding the first argument into a ShortcutInfo. Any
            // other value throws ClassCastException and is returned as an error.
            ShortcutPigeon.ShortcutInfo shortcutInfoArg = (ShortcutPigeon.ShortcutInfo) args.get(0);
            if (shortcutInfoArg == null) {
              throw new NullPointerException("shortcutInfoArg unexpectedly null.");
            }
            api.createOrUpdateShortcut(shortcutInfoArg, new ShortcutPigeon.Result<Boolean>() {
              // The reply is sent only from success, so Dart waits until the api calls it; no
              // other method of Result is overridden here.
              public void success(Boolean result) {
                wrapped.put("result", result);
                reply.reply(wrapped);
              }
            });
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", ShortcutPigeon.wrapError(exception));
            reply.reply(wrapped);
          }
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.ShortcutApi.hasShortcut", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            // For example, ["id1", "Home", "open"] calls hasShortcut("id1", "Home", "open"), and a
            // null in any position is answered with a NullPointerException error.
            String idArg = (String) args.get(0);
            if (idArg == null) {
              throw new NullPointerException("idArg unexpectedly null.");
            }
            String nameArg = (String) args.get(1);
            if (nameArg == null) {
              throw new NullPointerException("nameArg unexpectedly null.");
            }
            String actionArg = (String) args.get(2);
            if (actionArg == null) {
              throw new NullPointerException("actionArg unexpectedly null.");
            }
            // The api's answer is returned as is, so a null Boolean is sent as a null result.
            Boolean output = api.hasShortcut(idArg, nameArg, actionArg);
            wrapped.put("result", output);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", ShortcutPigeon.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.ShortcutApi.isRequestPinShortcutSupported", getCodec());
      if (api != null) {
        // This call takes no arguments, so the message is not read.
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            Boolean output = api.isRequestPinShortcutSupported();
            wrapped.put("result", output);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", ShortcutPigeon.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
