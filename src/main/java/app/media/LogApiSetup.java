/*
 * Routes log calls from Dart to a PigeonUtils.LogApi implementation: register binds five channels
 * ending in .v, .d, .i, .w and .e to verbose, debug, info, warn and error. Each handler casts the
 * message to an argument list, checks the required strings and calls the api. It then always
 * replies once, with a map holding either a null "result" or an "error" built by
 * PigeonUtils.buildErrorMap. Passing a null api clears all five handlers instead. No task queue is
 * given, so handlers run on the messenger's default thread.
 */
package app.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class LogApiSetup {
  /** The codec used by LogApi. */
  public static MessageCodec<Object> getCodec() {
    return PigeonUtils.LogApiCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `LogApi` to handle messages through the `binaryMessenger`.
   */
  public static void register(BinaryMessenger binaryMessenger, PigeonUtils.LogApi api) {
    {
      // Each block is scoped in braces so every channel can reuse the name channel. The blocks
      // differ only in the channel suffix and the api method called.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.PLogApi.v", getCodec());
      if (api != null) {
        // Any failure inside the try is turned into an error entry rather than escaping the
        // handler. This includes a message that is not a list (ClassCastException) or one that is
        // too short (IndexOutOfBoundsException).
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String tagArg = (String) args.get(0);
            // The explicit null check is needed because the cast lets null through. For example,
            // the message [null, "text"] is answered with an error whose code is
            // NullPointerException.
            if (tagArg == null) {
              throw new NullPointerException("tagArg unexpectedly null.");
            }
            String logContentArg = (String) args.get(1);
            if (logContentArg == null) {
              throw new NullPointerException("logContentArg unexpectedly null.");
            }
            api.verbose(tagArg, logContentArg);
            // The "result" key is present with a null value, which marks success for a void call.
            wrapped.put("result", null);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", PigeonUtils.buildErrorMap(exception));
          }
          // The reply comes after either branch, so Dart always gets an answer even when the api
          // throws.
          reply.reply(wrapped);
        });
      } else {
        // With a null api the channel's handler is cleared rather than left pointing at a previous
        // one.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.PLogApi.d", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String tagArg = (String) args.get(0);
            if (tagArg == null) {
              throw new NullPointerException("tagArg unexpectedly null.");
            }
            String logContentArg = (String) args.get(1);
            if (logContentArg == null) {
              throw new NullPointerException("logContentArg unexpectedly null.");
            }
            api.debug(tagArg, logContentArg);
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
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.PLogApi.i", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String tagArg = (String) args.get(0);
            if (tagArg == null) {
              throw new NullPointerException("tagArg unexpectedly null.");
            }
            String logContentArg = (String) args.get(1);
            if (logContentArg == null) {
              throw new NullPointerException("logContentArg unexpectedly null.");
            }
            api.info(tagArg, logContentArg);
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
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.PLogApi.w", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String tagArg = (String) args.get(0);
            if (tagArg == null) {
              throw new NullPointerException("tagArg unexpectedly null.");
            }
            String logContentArg = (String) args.get(1);
            if (logContentArg == null) {
              throw new NullPointerException("logContentArg unexpectedly null.");
            }
            api.warn(tagArg, logContentArg);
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
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.PLogApi.e", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String tagArg = (String) args.get(0);
            if (tagArg == null) {
              throw new NullPointerException("tagArg unexpectedly null.");
            }
            String logContentArg = (String) args.get(1);
            if (logContentArg == null) {
              throw new NullPointerException("logContentArg unexpectedly null.");
            }
            // The stack trace is optional: unlike tag and content it is not null-checked, and
            // error receives null when the third element is null. A two-element list instead
            // throws IndexOutOfBoundsException and is answered with an error.
            String stacktraceArg = (String) args.get(2);
            api.error(tagArg, logContentArg, stacktraceArg);
            wrapped.put("result", null);
          }
          catch (Error | RuntimeException exception) {
            // Error is caught alongside RuntimeException, so even an Error thrown by api.error is
            // sent back as an error map. Checked exceptions cannot occur because LogApi declares
            // none.
            wrapped.put("error", PigeonUtils.buildErrorMap(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
