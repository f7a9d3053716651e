/*
 * Holds the statistics interface and a codec that adds no types. Event names and their string maps
 * therefore travel in the standard encoding, and wrapError defers to PigeonUtils.
 */
package app.media;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    return PigeonUtils.buildErrorMap(throwable);
  }
}
