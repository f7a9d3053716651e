package messaging;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

import api.EventApi;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * The event bus between native code and each engine's Dart side.
 */
public class EventBus {

  /**
   * Native to Dart: hands an event to the Dart side of one engine.
   */
  public static class Notifier {
    public final BinaryMessenger messenger;

    public Notifier(BinaryMessenger argBinaryMessenger) {
      this.messenger = argBinaryMessenger;
    }

    /** The codec used by Notifier. */
    public static MessageCodec<Object> getCodec() {
      return EventApi.EventApiCodec.INSTANCE;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    public void sendEvent(@NonNull EventApi.Event eventArg, Reply<Void> callback) {
      // The event is sent as a one-element list; the reply's content is ignored.
      new BasicMessageChannel<>(messenger, "fileup.pigeon.EventBus.sendEvent", getCodec())
          .send(new ArrayList<>(Arrays.asList(eventArg)), channelReply -> callback.reply(null));
    }
  }

  /**
   * Dart to native: an event that the Dart side of an engine raises.
   */
  public interface Handler {
    void dispatchEvent(@NonNull EventApi.Event event);
  }
}
