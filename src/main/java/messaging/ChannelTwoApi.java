package messaging;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The ChannelTwo Dart API of one engine: it holds that engine's messenger.
 */
public class ChannelTwoApi {
  public final BinaryMessenger messenger;

  public ChannelTwoApi(BinaryMessenger argBinaryMessenger) {
    this.messenger = argBinaryMessenger;
  }
}
