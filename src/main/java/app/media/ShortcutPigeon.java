/*
 * Declares the shortcut messages shared with Dart: ShortcutInfo, the ShortcutApi that native code
 * implements, a one-method Result callback and the codec. ShortcutInfo travels as a map with keys
 * "id", "name" and "action" under codec tag 128. fromMap reads it back through the null-checking
 * setters, so a message missing any key fails while it is decoded. wrapError builds the error map
 * through PigeonUtils.
 */
package app.media;


import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

public class ShortcutPigeon {

  /**
   * A home-screen shortcut: its id, its name (short label) and the action MainActivity opens with.
   */
  public static class ShortcutInfo {
    public @NonNull String id;

    public @NonNull String getId() {
      return id;
    }

    public void setId(@NonNull String setterArg) {
      // Each setter throws IllegalStateException on null. This is how both fromMap and the builder
      // require all three fields.
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"id\" is null.");
      }
      this.id = setterArg;
    }

    public @NonNull String name;

    public @NonNull String getName() {
      return name;
    }

    public void setName(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"name\" is null.");
      }
      this.name = setterArg;
    }

    public @NonNull String action;

    public @NonNull String getAction() {
      return action;
    }

    public void setAction(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"action\" is null.");
      }
      this.action = setterArg;
    }

    /**
     * The builder keeps nulls as they come. They only surface in build(), which goes through the
     * checking setters, so a builder with any field unset throws there.
     */
    public static final class ShortcutInfoBuilder {
      public String id;

      public @NonNull ShortcutInfoBuilder setId(@NonNull String setterArg) {
        this.id = setterArg;
        return this;
      }

      public String name;

      public @NonNull ShortcutInfoBuilder setName(@NonNull String setterArg) {
        this.name = setterArg;
        return this;
      }

      public String action;

      public @NonNull ShortcutInfoBuilder setAction(@NonNull String setterArg) {
        this.action = setterArg;
        return this;
      }

      public @NonNull ShortcutInfo build() {
        ShortcutInfo pigeonReturn = new ShortcutInfo();
        pigeonReturn.setId(id);
        pigeonReturn.setName(name);
        pigeonReturn.setAction(action);
        return pigeonReturn;
      }
    }

    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // These keys must match the ones fromMap reads.
      toMapResult.put("id", id);
      toMapResult.put("name", name);
      toMapResult.put("action", action);
      return toMapResult;
    }

    @NonNull
    public static ShortcutInfo fromMap(@NonNull Map<String, Object> map) {
      ShortcutInfo pigeonResult = new ShortcutInfo();
      pigeonResult.setId((String) map.get("id"));
      pigeonResult.setName((String) map.get("name"));
      pigeonResult.setAction((String) map.get("action"));
      return pigeonResult;
    }
  }

  /**
   * Carries an answer that comes later, as createOrUpdateShortcut's does after the launcher call.
   * It has no error path.
   */
  public interface Result<T> {
    void success(T result);
  }

  public static class ShortcutApiCodec extends StandardMessageCodec {
    public static final ShortcutApiCodec INSTANCE = new ShortcutApiCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      // Only tag 128 is custom. It is followed by a map, which readValue decodes before fromMap
      // checks its fields.
      switch (type) {
        case (byte) 128:
          return ShortcutInfo.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof ShortcutInfo) {
        stream.write(128);
        writeValue(stream, ((ShortcutInfo) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  public interface ShortcutApi {
    /**
     * createOrUpdateShortcut answers through Result, while the other two return their answer
     * directly.
     */
    void createOrUpdateShortcut(@NonNull ShortcutInfo shortcutInfo, Result<Boolean> result);

    @NonNull
    Boolean hasShortcut(@NonNull String id, @NonNull String name, @NonNull String action);

    @NonNull
    Boolean isRequestPinShortcutSupported();
  }

  public static Map<String, Object> wrapError(Throwable throwable) {
    return PigeonUtils.buildErrorMap(throwable);
  }
}
