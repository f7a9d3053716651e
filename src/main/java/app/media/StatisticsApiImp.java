package app.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import backend.AppBackend;

/** Hands Dart's statistics reports to the app backend with their priority. */
public class StatisticsApiImp implements StatisticsPigeon.StatisticsApi {

  @Override
  public void reportNormal(@NonNull String event, @Nullable Map<String, String> data) {
    AppBackend.report(event, data, "normal");
  }

  @Override
  public void reportHigh(@NonNull String event, @Nullable Map<String, String> data) {
    AppBackend.report(event, data, "high");
  }
}
