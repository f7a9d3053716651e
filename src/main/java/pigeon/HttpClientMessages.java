/*
 * Defines the types exchanged with Dart for HTTP calls: a status enum, the HttpResponse record,
 * the callback and api interfaces, and a codec for HttpResponse. HttpResponse turns into a
 * four-key map with the status written as its integer index. The codec writes tag 128 followed by
 * that map, and reading reverses the steps through fromMap. wrapError turns a throwable into the
 * error map sent back to Dart.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import app.media.PigeonUtils;
import io.flutter.plugin.common.StandardMessageCodec;

public class HttpClientMessages {

  /** Sent to Dart as its index. */
  public enum ResponseStatus {
    /**
     * Only the index is written. fromMap looks the status up by position in values(), which
     * matches these indexes only while the constants stay in this order, numbered 0 to 3.
     */
    ok(0),
    serverError(1),
    httpFailed(2),
    invalidData(3);

    final int index;

    ResponseStatus(final int index) {
      this.index = index;
    }
  }

  public static final class HttpResponse {
    public @Nullable ResponseStatus status;

    public @Nullable Long code;

    public @Nullable String message;

    /** The envelope's data, as maps, lists, strings, numbers and booleans. */
    public @Nullable Object data;

    public void setStatus(@Nullable ResponseStatus setterArg) {
      this.status = setterArg;
    }

    public void setCode(@Nullable Long setterArg) {
      this.code = setterArg;
    }

    public void setMessage(@Nullable String setterArg) {
      this.message = setterArg;
    }

    public void setData(@Nullable Object setterArg) {
      this.data = setterArg;
    }

    /**
     * build sets only status and code, so a built response has null message and data until its own
     * setters are called.
     */
    public static final class Builder {
      private @Nullable ResponseStatus status;
      private @Nullable Long code;

      public @NonNull Builder setStatus(@Nullable ResponseStatus setterArg) {
        this.status = setterArg;
        return this;
      }

      public @NonNull Builder setCode(@Nullable Long setterArg) {
        this.code = setterArg;
        return this;
      }

      public @NonNull HttpResponse build() {
        HttpResponse pigeonReturn = new HttpResponse();
        pigeonReturn.setStatus(status);
        pigeonReturn.setCode(code);
        return pigeonReturn;
      }
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // A null status is written as null rather than as an index; ok, for example, goes out as 0.
      toMapResult.put("status", status == null ? null : status.index);
      toMapResult.put("code", code);
      toMapResult.put("message", message);
      toMapResult.put("data", data);
      return toMapResult;
    }

    static @NonNull HttpResponse fromMap(@NonNull Map<String, Object> map) {
      HttpResponse pigeonResult = new HttpResponse();
      Object status = map.get("status");
      // The index is cast to Integer and used as a position in values(). A value of 2 gives
      // httpFailed, and anything outside 0 to 3 throws ArrayIndexOutOfBoundsException.
      pigeonResult.setStatus(status == null ? null : ResponseStatus.values()[(Integer) status]);
      Object code = map.get("code");
      // The standard codec decodes small integers as Integer and larger ones as Long.
      pigeonResult.setCode(code == null ? null : ((Number) code).longValue());
      pigeonResult.setMessage((String) map.get("message"));
      // data is stored without a cast, in whatever shape the codec decoded it.
      pigeonResult.setData(map.get("data"));
      return pigeonResult;
    }
  }

  /** Answers one asynchronous call: exactly one of success or error, exactly once. */
  public interface Result<T> {
    void success(T result);

    void error(Throwable error);
  }

  public interface HttpClientApi {
    @NonNull
    Map<String, Object> commonParams();

    /**
     * The result callback is how get2, post2 and postBody answer; the registrar supplies a fresh
     * one for each message.
     */
    void get2(@NonNull String url, @Nullable Map<String, String> headers,
        @Nullable Map<String, Object> params, @Nullable Result<HttpResponse> result);

    void post2(@NonNull String url, @Nullable Map<String, String> headers,
        @Nullable Map<String, Object> params, @Nullable Result<HttpResponse> result);

    void postBody(@NonNull String url, @Nullable Map<String, String> headers,
        @Nullable Map<String, Object> params, @NonNull byte[] httpBody,
        @Nullable Result<HttpResponse> result);

    void setParams(@NonNull Map<String, Object> params);
  }

  /** Carries HttpResponse under tag 128; the Dart codec must use the same tag. */
  public static class HttpClientApiCodec extends StandardMessageCodec {
    public static final HttpClientApiCodec INSTANCE = new HttpClientApiCodec();

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // Casting 128 to a byte gives -128, which is the value of the tag byte as it is read back.
        case (byte) 128:
          return HttpResponse.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof HttpResponse) {
        // The tag goes first, then the map is passed through writeValue again. Its entries are
        // therefore encoded by this same codec.
        stream.write(128);
        writeValue(stream, ((HttpResponse) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  @NonNull
  public static Map<String, Object> wrapError(@NonNull Throwable exception) {
    return PigeonUtils.buildErrorMap(exception);
  }
}
