/*
 * Implements Dart's log calls by handing each tag and line to LogUtil at the matching level.
 */
package app.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mh.LogUtil;

/** Hands Dart's log lines to LogUtil; an error line carries Dart's stack trace after its message. */
public class LogApiImp implements PigeonUtils.LogApi {

  @Override
  public void verbose(@NonNull String tag, @NonNull String logContent) {
    LogUtil.verbose(tag, logContent);
  }

  @Override
  public void debug(@NonNull String tag, @NonNull String logContent) {
    LogUtil.debug(tag, logContent);
  }

  @Override
  public void info(@NonNull String tag, @NonNull String logContent) {
    LogUtil.info(tag, logContent);
  }

  @Override
  public void warn(@NonNull String tag, @NonNull String logContent) {
    LogUtil.warn(tag, logContent);
  }

  @Override
  public void error(@NonNull String tag, @NonNull String logContent, @Nullable String stacktrace) {
    // A null trace leaves the message as it is; otherwise a newline joins the two, so "load
    // failed" with trace "#0 main" is logged as two lines. The last argument is null on every
    // call.
    LogUtil.error(tag, stacktrace == null ? logContent : logContent + "\n" + stacktrace, null);
  }
}
