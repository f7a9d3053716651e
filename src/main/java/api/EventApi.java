/*
 * Defines Event, a name with optional arguments, and the codec that carries it over a Flutter
 * message channel. Writing turns an Event into a two-key map behind tag 128. Reading sees tag 128,
 * decodes the map that follows and rebuilds the Event through fromMap, so toMap and fromMap must
 * agree on the keys "name" and "args".
 */
package api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The event that EventBusPlugin relays between engines and native listeners.
 */
public class EventApi {

  public static class Event {
    public @NonNull String name;

    public @NonNull String getName() {
      return name;
    }

    public void setName(@NonNull String setterArg) {
      // The annotation alone does not stop a null, so this check makes fromMap throw on a map that
      // has no "name".
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"name\" is null.");
      }
      this.name = setterArg;
    }

    public @Nullable Map<String, Object> args;

    public @Nullable Map<String, Object> getArgs() {
      return args;
    }

    public void setArgs(@Nullable Map<String, Object> setterArg) {
      this.args = setterArg;
    }

    @NonNull
    public Map<String, Object> toMap() {
      // A null args is still put under "args", so the map always has both keys.
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("name", name);
      toMapResult.put("args", args);
      return toMapResult;
    }

    @NonNull
    public static Event fromMap(@NonNull Map<String, Object> map) {
      Event pigeonResult = new Event();
      pigeonResult.setName((String) map.get("name"));
      pigeonResult.setArgs((Map<String, Object>) map.get("args"));
      return pigeonResult;
    }
  }

  /**
   * Carries an Event as tag 128 followed by its map, in both directions.
   */
  public static class EventApiCodec extends StandardMessageCodec {
    public static final EventApiCodec INSTANCE = new EventApiCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          // readValue decodes the nested map with this same codec, so its values come back as the
          // standard codec's types.
          return Event.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof Event) {
        // Tag 128 lies above the standard codec's own type tags, so it cannot be mistaken for a
        // built-in value.
        stream.write(128);
        writeValue(stream, ((Event) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }
}
