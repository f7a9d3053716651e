/*
 * Connects a MediaMetaInfo.MediaMetaInfoApi to Dart on one channel. The handler reads a path,
 * starts the lookup, and replies later from the callback with either the MediaMetaData or an error
 * map. The channel uses a background task queue, so the handler, and any synchronous work in
 * getMetaInfo, run off the main thread.
 */
package app.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class MediaMetaInfoSetup {
  /** The codec used by MediaMetaInfoApi. */
  public static MessageCodec<Object> getCodec() {
    return MediaMetaInfo.MediaMetaInfoCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `MediaMetaInfoApi` to handle messages through the `binaryMessenger`.
   */
  public static void register(BinaryMessenger binaryMessenger, MediaMetaInfo.MediaMetaInfoApi api) {
    BinaryMessenger.TaskQueue taskQueue = binaryMessenger.makeBackgroundTaskQueue();
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.MediaMetaInfoApi.meta", getCodec(), taskQueue);
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();

          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            String pathArg = (String) args.get(0);
            if (pathArg == null) {
              throw new NullPointerException("pathArg unexpectedly null.");
            }
            // The reply is not sent here but from success or onError, so Dart keeps waiting until
            // the api invokes one of them.
            api.getMetaInfo(pathArg, new MediaMetaInfo.MediaMetaInfoCallback<MediaMetaInfo.MediaMetaData>() {
              @Override
              public void success(MediaMetaInfo.MediaMetaData result) {
                wrapped.put("result", result);
                reply.reply(wrapped);
              }

              @Override
              public void onError(Throwable throwable) {
                wrapped.put("error", MediaMetaInfo.buildErrorMap(throwable));
                reply.reply(wrapped);
              }
            });
          }
          catch (Error | RuntimeException exception) {
            // A synchronous throw from the cast, the null check or getMetaInfo itself is answered
            // directly here.
            wrapped.put("error", MediaMetaInfo.buildErrorMap(exception));
            reply.reply(wrapped);
          }
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
