/*
 * Carries app-wide events between Java and Dart: GlobalEventBusEvent is a key plus an optional
 * data map, GlobalEventBusReceiver sends events to Dart, and EventHandler is a callback interface
 * taking one event. Both codecs write an event as tag byte 128 followed by its toMap form, and on
 * reading they rebuild it through fromMap, so both sides must agree on the keys "eventKey" and
 * "data". buildErrorMap turns a throwable into the message, code and details map used for error
 * replies.
 */
package app.media;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * 全局事件管理器
 */
public class GlobalEventBus {

  public static class GlobalEventBusEvent {
    public @NonNull String eventKey;

    public @NonNull String getEventKey() {
      return eventKey;
    }

    /**
     * Rejects null at runtime because the annotation alone is not enforced. This check is what
     * makes build() and fromMap() fail with IllegalStateException when no key was set or the map
     * lacks "eventKey".
     */
    public void setEventKey(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"eventKey\" is null.");
      }
      this.eventKey = setterArg;
    }

    public @Nullable Map<String, Object> data;

    public @Nullable Map<String, Object> getData() {
      return data;
    }

    public void setData(@Nullable Map<String, Object> setterArg) {
      this.data = setterArg;
    }

    public GlobalEventBusEvent() {
    }

    public static final class GlobalEventBusEventBuilder {
      public @Nullable String eventKey;

      public @NonNull GlobalEventBusEventBuilder setEventKey(@NonNull String setterArg) {
        this.eventKey = setterArg;
        return this;
      }

      public @Nullable Map<String, Object> data;

      public @NonNull GlobalEventBusEventBuilder setData(@Nullable Map<String, Object> setterArg) {
        this.data = setterArg;
        return this;
      }

      /**
       * Copies values through the event's setters, so a builder whose eventKey is still null
       * throws here rather than producing an event without a key.
       */
      public @NonNull GlobalEventBusEvent build() {
        GlobalEventBusEvent pigeonReturn = new GlobalEventBusEvent();
        pigeonReturn.setEventKey(eventKey);
        pigeonReturn.setData(data);
        return pigeonReturn;
      }
    }

    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("eventKey", eventKey);
      toMapResult.put("data", data);
      return toMapResult;
    }

    @NonNull
    public static GlobalEventBusEvent fromMap(@NonNull Map<String, Object> map) {
      GlobalEventBusEvent pigeonResult = new GlobalEventBusEvent();
      pigeonResult.setEventKey((String) map.get("eventKey"));
      pigeonResult.setData((Map<String, Object>) map.get("data"));
      return pigeonResult;
    }
  }

  public static class GlobalEventBusCodec extends StandardMessageCodec {
    public static final GlobalEventBusCodec INSTANCE = new GlobalEventBusCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // Tag 128 must match the byte writeValue emits; the value after it is the event's map,
        // read back with the standard rules.
        case (byte) 128:
          return GlobalEventBusEvent.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof GlobalEventBusEvent) {
        stream.write(128);
        writeValue(stream, ((GlobalEventBusEvent) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * 用于接收原生向dart端抛出的事件
   */
  public static class GlobalEventBusReceiver {
    public final BinaryMessenger messenger;

    public GlobalEventBusReceiver(BinaryMessenger argBinaryMessenger) {
      this.messenger = argBinaryMessenger;
    }

    /**
     * The codec used by GlobalEventBusReceiver.
     */
    public static MessageCodec<Object> getCodec() {
      return GlobalEventBusCodec.INSTANCE;
    }

    public interface ResultCallback<T> {
      void onResult(T result);
    }

    /**
     * Ignores whatever Dart replies and reports completion with null, so the callback only signals
     * that the send finished.
     */
    private static void acknowledge(ResultCallback cb, Object object) {
      cb.onResult(null);
    }

    /**
     * Sends a one-element list holding the event on the receiver channel; the codec tags the event
     * with 128 on the way out.
     */
    public void onReceive(@NonNull GlobalEventBusEvent eventArg, ResultCallback<Void> callback) {
      final String channelName = "fileup.pigeon.GlobalEventBusReceiver.onReceive";
      new BasicMessageChannel<>(messenger, channelName, getCodec())
          .send(new ArrayList<>(
              Arrays.asList(eventArg)), object -> acknowledge(callback, object));
    }
  }

  /**
   * 用于接收dart端抛出的事件
   */
  public interface EventHandler {
    void onEvent(@NonNull GlobalEventBusEvent eventArg);
  }

  /**
   * Encodes and decodes GlobalEventBusEvent with the same tag 128 and map layout as
   * GlobalEventBusCodec.
   */
  public static class GlobalEventBusReplyCodec extends StandardMessageCodec {
    public static final GlobalEventBusReplyCodec INSTANCE = new GlobalEventBusReplyCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return GlobalEventBusEvent.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof GlobalEventBusEvent) {
        stream.write(128);
        writeValue(stream, ((GlobalEventBusEvent) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * The message holds the throwable's toString, the code holds its simple class name, and details
   * holds the cause plus the full Android stack trace text.
   */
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
