/*
 * Holds one static ChannelTwoApi, built on engine attach and cleared on detach. getChannelTwo
 * returns null while no engine is attached; with several engines it refers to the last one
 * attached, and a detach of any engine clears it.
 */
package app.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import messaging.ChannelTwoApi;

public final class ChannelTwoPlugin implements FlutterPlugin {

    public static final ChannelTwoHolder holder = new ChannelTwoHolder();

    public static ChannelTwoApi channelTwo;

    public static ChannelTwoApi getChannelTwo() {
        return channelTwo;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channelTwo = new ChannelTwoApi(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channelTwo = null;
    }

    public static final class ChannelTwoHolder {

        public ChannelTwoHolder() { }

        public ChannelTwoApi getChannelTwo() {
            return ChannelTwoPlugin.getChannelTwo();
        }
    }
}
