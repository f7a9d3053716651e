/*
 * Declares the uptime call and a codec that adds nothing to the standard one, since a Long needs
 * no custom tag. Errors are mapped through PigeonUtils.
 */
package app.media;


import androidx.annotation.NonNull;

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
    return PigeonUtils.buildErrorMap(throwable);
  }
}
