/*
 * Defines the media metadata record sent from Java to Dart, along with the async callback and api
 * interface that a metadata lookup implements. Its codec writes MediaMetaData as tag byte 128
 * followed by its map form. Serialization goes through toMap and fromMap, so both directions share
 * the key "duration", and buildErrorMap shapes failures for the reply.
 */
package app.media;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

public class MediaMetaInfo {

  public static class MediaMetaData {
    /**
     * 媒体的时长
     */
    public @Nullable Long duration;

    public void setDuration(@Nullable Long setterArg) {
      this.duration = setterArg;
    }

    public static final class MediaMetaDataBuilder {
      public @Nullable Long duration;

      public @NonNull MediaMetaDataBuilder setDuration(@Nullable Long setterArg) {
        this.duration = setterArg;
        return this;
      }

      public @NonNull MediaMetaData build() {
        MediaMetaData pigeonReturn = new MediaMetaData();
        pigeonReturn.setDuration(duration);
        return pigeonReturn;
      }
    }

    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("duration", duration);
      return toMapResult;
    }


    @NonNull
    public static MediaMetaData fromMap(@NonNull Map<String, Object> map) {
      MediaMetaData pigeonResult = new MediaMetaData();
      // The standard codec decodes integers that fit in 32 bits as Integer and larger ones as
      // Long, so both are accepted. For example, 1500 arrives as Integer and is widened to 1500L,
      // while 5000000000 arrives as Long unchanged.
      Object duration = map.get("duration");
      // The mixed Integer/Long conditional unboxes both arms to long and reboxes the result as
      // Long; any other type throws ClassCastException.
      pigeonResult.setDuration(
          duration == null
              ? null
              : ((duration instanceof Integer) ? (Integer) duration : (Long) duration));
      return pigeonResult;
    }
  }

  /**
   * 原生回调dart端
   */
  public interface MediaMetaInfoCallback<T> {
    /**
     * Calling success or onError ends the pending call, because the setup code replies from
     * whichever one runs.
     */
    void success(T result);

    void onError(Throwable throwable);
  }

  public interface MediaMetaInfoApi {
    void getMetaInfo(@NonNull String path, MediaMetaInfoCallback<MediaMetaData> promise);
  }

  /**
   * 编码解码器，用于编解码PIGEON定义的数据类
   */
  public static class MediaMetaInfoCodec extends StandardMessageCodec {
    public static final MediaMetaInfoCodec INSTANCE = new MediaMetaInfoCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return MediaMetaData.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      // Only MediaMetaData gets the 128 tag; every other value, including the map toMap returns,
      // falls through to the standard codec.
      if (value instanceof MediaMetaData) {
        stream.write(128);
        writeValue(stream, ((MediaMetaData) value).toMap());
      } else

      {
        super.writeValue(stream, value);
      }
    }
  }

  public static Map<String, Object> buildErrorMap(Throwable throwable) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", throwable.toString());
    errorMap.put("code", throwable.getClass().getSimpleName());
    errorMap.put(
        "details",
        "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable));
    return errorMap;
  }
}
