package app.plugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelPluginsTest {

    @Test
    public void holdersAreSetOnAttachAndNullAfterDetach() {
        DartExecutor engine = new DartExecutor();
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine);
        ChannelOnePlugin one = new ChannelOnePlugin();
        ChannelTwoPlugin two = new ChannelTwoPlugin();
        one.onAttachedToEngine(binding);
        two.onAttachedToEngine(binding);
        assertSame(engine, ChannelOnePlugin.holder.getChannelOne().messenger);
        assertSame(engine, ChannelTwoPlugin.holder.getChannelTwo().messenger);
        one.onDetachedFromEngine(binding);
        two.onDetachedFromEngine(binding);
        assertNull(ChannelOnePlugin.holder.getChannelOne());
        assertNull(ChannelTwoPlugin.holder.getChannelTwo());
    }
}
