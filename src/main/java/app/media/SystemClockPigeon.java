package app.media;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

public class SystemClockPigeon {

  public static class SystemClockCodec extends StandardMessageCodec {
    public static final SystemClockCodec INSTANCE = new SystemClockCodec();
  }

  public interface SystemClockApi {
    /** Milliseconds since boot, not counting deep sleep. */
    @NonNull
    Long uptime();
  }

  public static Map<String, Object> wrapError(Throwable throwable) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", throwable.toString());
    errorMap.put("code", throwable.getClass().getSimpleName());
    errorMap.put(
        "details",
        "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable));
    return errorMap;
  }
}
