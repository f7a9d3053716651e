/*
 * Carries video metadata and thumbnail requests from Dart to native code and back. setup registers
 * one handler per call, both on one background task queue. Each handler unpacks the argument list,
 * checks the required values and hands a ReplyCallback to VideoMetaInfoApi, so the implementation
 * can answer later. Every reply is a map holding "result" or "error". VideoMetaData travels as a
 * four-key map under codec tag 128, and toLong widens whichever integer type the codec produced.
 */
package app.media;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public class VideoMetaInfo {

  /**
   * All four fields may be null, so a partial reading still travels.
   */
  public static class VideoMetaData {
    public @Nullable Long width;

    public void setWidth(@Nullable Long setterArg) {
      this.width = setterArg;
    }

    public @Nullable Long height;

    public void setHeight(@Nullable Long setterArg) {
      this.height = setterArg;
    }

    /** Duration in milliseconds. */
    public @Nullable Long duration;

    public void setDuration(@Nullable Long setterArg) {
      this.duration = setterArg;
    }

    /** Rotation in degrees. */
    public @Nullable Long degree;

    public void setDegree(@Nullable Long setterArg) {
      this.degree = setterArg;
    }

    /**
     * The builder's copies go through setters that accept null, so build() checks nothing.
     */
    public static final class VideoMetaDataBuilder {
      private @Nullable Long width;
      private @Nullable Long height;
      private @Nullable Long duration;
      private @Nullable Long degree;

      public @NonNull VideoMetaDataBuilder setWidth(@Nullable Long setterArg) {
        this.width = setterArg;
        return this;
      }

      public @NonNull VideoMetaDataBuilder setHeight(@Nullable Long setterArg) {
        this.height = setterArg;
        return this;
      }

      public @NonNull VideoMetaDataBuilder setDuration(@Nullable Long setterArg) {
        this.duration = setterArg;
        return this;
      }

      public @NonNull VideoMetaDataBuilder setDegree(@Nullable Long setterArg) {
        this.degree = setterArg;
        return this;
      }

      public @NonNull VideoMetaData build() {
        VideoMetaData pigeonReturn = new VideoMetaData();
        pigeonReturn.setWidth(width);
        pigeonReturn.setHeight(height);
        pigeonReturn.setDuration(duration);
        pigeonReturn.setDegree(degree);
        return pigeonReturn;
      }
    }

    @NonNull
    public Map<String, Object> toMap() {
      // These keys must match fromMap. A null field is written as null rather than left out.
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("width", width);
      toMapResult.put("height", height);
      toMapResult.put("duration", duration);
      toMapResult.put("degree", degree);
      return toMapResult;
    }

    @NonNull
    public static VideoMetaData fromMap(@NonNull Map<String, Object> map) {
      // Each value goes through toLong: a width of 1920 decoded as an Integer becomes 1920L, while
      // a duration past the int range arrives as a Long and is kept.
      VideoMetaData pigeonResult = new VideoMetaData();
      pigeonResult.setWidth(toLong(map.get("width")));
      pigeonResult.setHeight(toLong(map.get("height")));
      pigeonResult.setDuration(toLong(map.get("duration")));
      pigeonResult.setDegree(toLong(map.get("degree")));
      return pigeonResult;
    }
  }

  /** The standard codec decodes small integers as Integer and larger ones as Long. */
  private static @Nullable Long toLong(@Nullable Object value) {
    // A direct cast to Long would throw on an Integer; going through Number accepts both. A value
    // that is not a number still throws ClassCastException.
    return value == null ? null : ((Number) value).longValue();
  }

  /**
   * Native code answers Dart through this callback, calling exactly one of success or onError per
   * request, because each sends the reply.
   */
  public interface VideoMetaInfoCallback<T> {
    void success(T result);

    void onError(Throwable throwable);
  }

  public interface VideoMetaInfoApi {
    void getMetaInfo(@NonNull String videoPath, VideoMetaInfoCallback<VideoMetaData> callback);

    void loadThumbnail(@NonNull String videoPath, @NonNull Long width, @NonNull Long height,
        @NonNull Long rotateAngel, VideoMetaInfoCallback<byte[]> callback);

    /** The codec used by VideoMetaInfoApi. */
    static MessageCodec<Object> getCodec() {
      return VideoMetaInfoCodec.INSTANCE;
    }

    /**
     * Sets up an instance of `VideoMetaInfoApi` to handle messages through the `binaryMessenger`;
     * a null api removes the handlers.
     */
    static void setup(BinaryMessenger binaryMessenger, VideoMetaInfoApi api) {
      // One queue serves both channels, so their handlers run off the platform thread. The default
      // queue is serial, so a handler that does its work before returning holds up the next
      // message on either channel.
      BinaryMessenger.TaskQueue taskQueue = binaryMessenger.makeBackgroundTaskQueue();
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "fileup.pigeon.VideoMetaInfoApi.getMetaInfo", getCodec(), taskQueue);
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            // A new map for each message. ReplyCallback fills it only when the answer comes.
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String videoPathArg = (String) args.get(0);
              if (videoPathArg == null) {
                throw new NullPointerException("videoPathArg unexpectedly null.");
              }
              // On success nothing is replied here; the answer leaves when the implementation
              // calls the callback.
              api.getMetaInfo(videoPathArg, new ReplyCallback<>(wrapped, reply));
            }
            catch (Error | RuntimeException exception) {
              // Only failures while unpacking, or thrown inside getMetaInfo itself, land here.
              // Errors that come later must arrive through onError instead.
              wrapped.put("error", buildErrorMap(exception));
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
                binaryMessenger, "fileup.pigeon.VideoMetaInfoApi.loadThumbnail", getCodec(), taskQueue);
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              // The arguments are videoPath, width, height and rotateAngel, all required.
              ArrayList<Object> args = (ArrayList<Object>) message;
              String videoPathArg = (String) args.get(0);
              if (videoPathArg == null) {
                throw new NullPointerException("videoPathArg unexpectedly null.");
              }
              // toLong accepts an Integer or a Long. A missing element throws
              // IndexOutOfBoundsException and a null one throws NullPointerException; the catch
              // below turns either into an error reply.
              Long widthArg = toLong(args.get(1));
              if (widthArg == null) {
                throw new NullPointerException("widthArg unexpectedly null.");
              }
              Long heightArg = toLong(args.get(2));
              if (heightArg == null) {
                throw new NullPointerException("heightArg unexpectedly null.");
              }
              Long rotateAngelArg = toLong(args.get(3));
              if (rotateAngelArg == null) {
                throw new NullPointerException("rotateAngelArg unexpectedly null.");
              }
              // The values are passed on without range checks; any limits belong to the
              // implementation.
              api.loadThumbnail(videoPathArg, widthArg, heightArg, rotateAngelArg,
                  new ReplyCallback<>(wrapped, reply));
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", buildErrorMap(exception));
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /** Answers Dart with the result or the error, in the map shape every pigeon reply has. */
  private static final class ReplyCallback<T> implements VideoMetaInfoCallback<T> {
    /**
     * The map made for this message in the handler. It gets one key, "result" or "error", before
     * it is sent.
     */
    private final Map<String, Object> wrapped;
    private final BasicMessageChannel.Reply<Object> reply;

    ReplyCallback(Map<String, Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
      this.wrapped = wrapped;
      this.reply = reply;
    }

    @Override
    public void success(T result) {
      // The result goes out through the codec: a VideoMetaData is written under tag 128, and a
      // byte[] thumbnail as the standard byte-array type.
      wrapped.put("result", result);
      reply.reply(wrapped);
    }

    @Override
    public void onError(Throwable throwable) {
      wrapped.put("error", buildErrorMap(throwable));
      reply.reply(wrapped);
    }
  }

  /** The codec of these messages, which carries VideoMetaData as its map under tag 128. */
  public static class VideoMetaInfoCodec extends StandardMessageCodec {
    public static final VideoMetaInfoCodec INSTANCE = new VideoMetaInfoCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          // readValue decodes the map that follows the tag; fromMap then widens its numbers.
          return VideoMetaData.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof VideoMetaData) {
        stream.write(128);
        writeValue(stream, ((VideoMetaData) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Kept under this name for the handlers above; it only defers to PigeonUtils.
   */
  public static Map<String, Object> buildErrorMap(Throwable throwable) {
    return PigeonUtils.buildErrorMap(throwable);
  }
}
