package messaging;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The ChannelOne Dart API of one engine: it holds that engine's messenger.
 */
public class ChannelOneApi {
  public final BinaryMessenger messenger;

  public ChannelOneApi(BinaryMessenger argBinaryMessenger) {
    this.messenger = argBinaryMessenger;
  }
}
