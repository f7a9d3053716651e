package messaging;

import java.util.ArrayList;
import java.util.Arrays;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * Screen-cast messages between native code and Dart.
 */
public class CastBridge {

  /**
   * Native to Dart: the cast connection state.
   */
  public static class Notifier {
    public final BinaryMessenger messenger;

    public Notifier(BinaryMessenger argBinaryMessenger) {
      this.messenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    public void sendCastStatus(boolean connectedArg, Reply<Void> callback) {
      new BasicMessageChannel<>(messenger, "fileup.pigeon.CastBridge.sendCastStatus", StandardMessageCodec.INSTANCE)
          .send(new ArrayList<>(Arrays.asList(connectedArg)), channelReply -> callback.reply(null));
    }
  }

  /**
   * Dart to native: opens the player.
   */
  public interface Handler {
    void openPlayer();
  }
}
