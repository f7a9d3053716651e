/*
 * Answers Dart's uptime request with SystemClock.uptimeMillis, boxed into a Long.
 */
package app.media;

import android.os.SystemClock;

import androidx.annotation.NonNull;

public class SystemClockApiImp implements SystemClockPigeon.SystemClockApi {

  @NonNull
  @Override
  public Long uptime() {
    return SystemClock.uptimeMillis();
  }
}
