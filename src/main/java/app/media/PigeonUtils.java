/*
 * Holds the shared pieces for the log channel: a standard codec with no custom types, the LogApi
 * interface the host implements, and buildErrorMap. buildErrorMap turns a throwable into the
 * message, code and details map used in error replies.
 */
package app.media;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

public class PigeonUtils {

  public static class LogApiCodec extends StandardMessageCodec {
    public static final LogApiCodec INSTANCE = new LogApiCodec();
  }

  public interface LogApi {
    void verbose(@NonNull String tag, @NonNull String logContent);

    void debug(@NonNull String tag, @NonNull String logContent);

    void info(@NonNull String tag, @NonNull String logContent);

    void warn(@NonNull String tag, @NonNull String logContent);

    /**
     * stacktrace is the only nullable argument, and the setup code passes it through unchecked.
     */
    void error(@NonNull String tag, @NonNull String logContent, @Nullable String stacktrace);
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
