/*
 * Holds one static ChannelOneApi, built on engine attach and cleared on detach. getChannelOne
 * returns null while no engine is attached; with several engines it refers to the last one
 * attached, and a detach of any engine clears it.
 */
package app.plugin;

import kn.a_2;

import messaging.ChannelOneApi;

public final class ChannelOnePlugin implements a_2 {

    public static final ChannelOneHolder holder = new ChannelOneHolder();

    public static ChannelOneApi channelOne;

    public static ChannelOneApi getChannelOne() {
        return channelOne;
    }

    @Override
    public void onAttachedToEngine(a_2.b_2 binding) {
        channelOne = new ChannelOneApi(binding.b());
    }

    @Override
    public void onDetachedFromEngine(a_2.b_2 binding) {
        channelOne = null;
    }

    public static final class ChannelOneHolder {

        public ChannelOneHolder() { }

        public ChannelOneApi getChannelOne() {
            return ChannelOnePlugin.getChannelOne();
        }
    }
}
