/*
 * Holds one static ChannelOneApi, built on engine attach and cleared on detach. getChannelOne
 * returns null while no engine is attached; with several engines it refers to the last one
 * attached, and a detach of any engine clears it.
 */
package app.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import messaging.ChannelOneApi;

public final class ChannelOnePlugin implements FlutterPlugin {

    public static final ChannelOneHolder holder = new ChannelOneHolder();

    public static ChannelOneApi channelOne;

    public static ChannelOneApi getChannelOne() {
        return channelOne;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channelOne = new ChannelOneApi(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channelOne = null;
    }

    public static final class ChannelOneHolder {

        public ChannelOneHolder() { }

        public ChannelOneApi getChannelOne() {
            return ChannelOnePlugin.getChannelOne();
        }
    }
}
