package messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Activation data between native code and Dart.
 */
public class ActivationBridge {

  /**
   * Native to Dart: the install referrer, parsed into its query parameters.
   */
  public static class Notifier {
    public final BinaryMessenger messenger;

    public Notifier(BinaryMessenger argBinaryMessenger) {
      this.messenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    public void sendReferrer(@NonNull Map<String, String> referrerArg, Reply<Void> callback) {
      new BasicMessageChannel<>(messenger, "fileup.pigeon.ActivationBridge.sendReferrer", StandardMessageCodec.INSTANCE)
          .send(new ArrayList<>(Arrays.asList(referrerArg)), channelReply -> callback.reply(null));
    }
  }

  /**
   * Dart to native: what Dart asks about the activation, and its install report.
   */
  public interface Handler {
    @NonNull String getChannel();

    @NonNull Long getActivationTime();

    @NonNull String getActivationCode();

    void reportInstall(@NonNull String channel, @Nullable String subChannel, @Nullable String installInfo);
  }
}
