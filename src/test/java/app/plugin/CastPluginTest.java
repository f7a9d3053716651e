/*
 * Robolectric tests of the cast plugin, with one Dart executor serving as the plugin's native
 * messenger and, through DartEnd, as the Dart side. Each test attaches the plugin to the engine in
 * setUp and records the cast statuses it sends to Dart. The tests check how the status follows
 * activity attach and detach and the cast context's connect, disconnect and destroyPlay calls, and
 * what openPlayer starts. tearDown detaches from the engine and uninstalls the cast feature,
 * because the feature manager is static and would otherwise carry a loaded module into the next
 * test.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import casting.CastContext;
import castmodel.CastDevice;
import com.dravovio.app.ui.PlayerActivity;
import dynamic.DynamicFeatures;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.StandardMessageCodec;
import launch.PlayerLaunchParam;
import screencast.CastContextProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastPluginTest {
    private final DartExecutor engine = new DartExecutor();
    private final CastPlugin plugin = new CastPlugin();
    private FlutterPlugin.FlutterPluginBinding binding;
    private Activity activity;
    /**
     * Holds the first argument of each sendCastStatus message, in arrival order: true after a
     * connect, false after a disconnect or destroyPlay.
     */
    private List<Boolean> statuses;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        binding = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), engine);
        plugin.onAttachedToEngine(binding);
        // Registered before any activity attach, so every status the plugin sends during a test
        // lands in this test's new list.
        statuses = DartEnd.listen(engine, "fileup.pigeon.CastBridge.sendCastStatus", StandardMessageCodec.INSTANCE);
    }

    @After
    public void tearDown() {
        plugin.onDetachedFromEngine(binding);
        DynamicFeatures.manager.uninstall(CastContextProvider.FEATURE);
    }

    private CastContext loadedContext() {
        // Loading the feature first lets the test hold the context object that the plugin then
        // listens to once attached.
        DynamicFeatures.manager.load(activity, CastContextProvider.FEATURE);
        return CastContextProvider.INSTANCE.getCastContext(activity);
    }

    @Test
    public void firstAttachLoadsTheFeatureAndHearsALaterConnect() {
        // The feature is not loaded yet, so attach has to load it. The asserts check that the
        // plugin then holds the provider's context rather than a DynamicCastContext, and that this
        // attach sends no status.
        plugin.onAttachedToActivity(() -> activity);
        assertTrue(DynamicFeatures.manager.isLoaded(CastContextProvider.FEATURE));
        assertFalse(plugin.castContext instanceof CastContextProvider.DynamicCastContext);
        assertSame(CastContextProvider.INSTANCE.getCastContext(activity), plugin.castContext);
        assertTrue(statuses.isEmpty());
        // The listeners registered on the placeholder hear the loaded module's context.
        plugin.castContext.connect(new CastDevice("TV"));
        // One true, from the single connect.
        assertEquals(List.of(true), statuses);
        plugin.onDetachedFromActivity();
    }

    @Test
    public void castStatusGoesToDartOnAttachConnectDisconnectAndPlayDestroy() {
        CastContext cast = loadedContext();
        plugin.onAttachedToActivity(() -> activity);
        plugin.onDetachedFromActivity();
        cast.connect(new CastDevice("TV"));
        plugin.onAttachedToActivity(() -> activity);
        cast.disconnect();
        cast.connect(new CastDevice("TV"));
        cast.destroyPlay();
        // Trace: the first attach, with the module already loaded, sends false; the connect while
        // detached is not heard; the second attach sends true, since the device is connected by
        // then; disconnect, connect and destroyPlay add false, true and false.
        assertEquals(List.of(false, true, false, true, false), statuses);

        // Detached from the activity, the plugin hears nothing more.
        plugin.onDetachedFromActivity();
        cast.disconnect();
        // Still five: the disconnect after detach sends nothing.
        assertEquals(5, statuses.size());
    }

    @Test
    public void openPlayerStartsPlayerActivityOnlyWithAnActivity() {
        String openPlayer = "fileup.pigeon.CastBridge.openPlayer";
        // With no activity, openPlayer still replies with a result rather than an error, but
        // starts nothing.
        assertTrue(DartEnd.call(engine, openPlayer, StandardMessageCodec.INSTANCE, null).containsKey("result"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        loadedContext();
        plugin.onAttachedToActivity(() -> activity);
        DartEnd.call(engine, openPlayer, StandardMessageCodec.INSTANCE, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The launch parameter travels as a serializable extra under EXTRA_PARAM and must equal
        // one built from 1.
        assertEquals(new PlayerLaunchParam(1), started.getSerializableExtra(PlayerActivity.EXTRA_PARAM));
        plugin.onDetachedFromActivity();
    }
}
