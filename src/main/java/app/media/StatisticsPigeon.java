package app.media;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

public class StatisticsPigeon {

  public static class StatisticsApiCodec extends StandardMessageCodec {
    public static final StatisticsApiCodec INSTANCE = new StatisticsApiCodec();
  }

  /**
   * Statistics reports, sent with normal or high priority.
   */
  public interface StatisticsApi {
    void reportNormal(@NonNull String event, @Nullable Map<String, String> data);

    void reportHigh(@NonNull String event, @Nullable Map<String, String> data);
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
