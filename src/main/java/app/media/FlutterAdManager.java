/*
 * Sends ad requests from Java to the Dart side over two named message channels and hands the typed
 * replies back through ResultCallback. Each call packs its arguments, in order, into a list and
 * sends it with the plain standard codec. A static helper then casts the reply before invoking the
 * caller's callback. The messenger given at construction is the only shared state, and the calls
 * need no particular order.
 */
package app.media;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

@SuppressWarnings({"unchecked", "CodeBlock2Expr"})
public class FlutterAdManager {
  public final BinaryMessenger messenger;

  public FlutterAdManager(BinaryMessenger argBinaryMessenger) {
    this.messenger = argBinaryMessenger;
  }

  /** The codec used by FlutterAdManager. */
  public static MessageCodec<Object> getCodec() {
    return FlutterAdCodec.INSTANCE;
  }

  public interface ResultCallback<T> {
    void onResult(T result);
  }

  // Casts the raw reply to String. A null reply reaches the callback as null, while a reply of
  // another type throws ClassCastException inside the reply handler.
  private static void unwrapAdKey(ResultCallback cb, Object object) {
    cb.onResult((String) object);
  }

  private static void unwrapPreloadResult(ResultCallback cb, Object object) {
    cb.onResult((Boolean) object);
  }

  public void getAdKey(
      @NonNull String typeArg,@NonNull String scenesArg, ResultCallback<String> callback
  ) {
    final String channelName = "fileup.pigeon.FlutterAdManager.getAdKey";
    new BasicMessageChannel<Object>(messenger, channelName, getCodec())
        .send(new ArrayList<Object>(
            Arrays.asList(typeArg,scenesArg)), object -> unwrapAdKey(callback, object));
  }

  public void preloadAd(
      @NonNull String adKey,@NonNull String source,@NonNull Map<String, Object> extData, ResultCallback<Boolean> callback
  ) {
    final String channelName = "fileup.pigeon.FlutterAdManager.preloadAd";
    // The values in extData must be types the standard codec can write, because FlutterAdCodec
    // adds none; any other value makes the send throw.
    new BasicMessageChannel<Object>(messenger, channelName, getCodec())
        .send(new ArrayList<Object>(
            Arrays.asList(adKey, source,extData)), object -> unwrapPreloadResult(callback, object));
  }
}
