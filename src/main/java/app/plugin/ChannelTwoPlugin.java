/*
 * Holds one static ChannelTwoApi, built on engine attach and cleared on detach. getChannelTwo
 * returns null while no engine is attached; with several engines it refers to the last one
 * attached, and a detach of any engine clears it.
 */
package app.plugin;

import kn.a_2;

import messaging.ChannelTwoApi;

public final class ChannelTwoPlugin implements a_2 {

    public static final ChannelTwoHolder holder = new ChannelTwoHolder();

    public static ChannelTwoApi channelTwo;

    public static ChannelTwoApi getChannelTwo() {
        return channelTwo;
    }

    @Override
    public void onAttachedToEngine(a_2.b_2 binding) {
        channelTwo = new ChannelTwoApi(binding.b());
    }

    @Override
    public void onDetachedFromEngine(a_2.b_2 binding) {
        channelTwo = null;
    }

    public static final class ChannelTwoHolder {

        public ChannelTwoHolder() { }

        public ChannelTwoApi getChannelTwo() {
            return ChannelTwoPlugin.getChannelTwo();
        }
    }
}
