/*
 * Robolectric tests of the event bus plugin across two engines, each with its own plugin instance
 * and a DartEnd listener recording what native sends on its sendEvent channel. An event dispatched
 * from one engine's Dart side goes to the other engine's Dart side, not back to the sender, and to
 * local listeners in the static registry under the event's name. setUp attaches both plugins and
 * adds a show_toast listener. tearDown detaches both and removes that listener, since the static
 * registry would otherwise keep it for later tests.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.EventApi;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBusPluginTest {
    /**
     * The Event type is encoded by this codec, so both the sending and the listening channels use
     * it.
     */
    private static final EventApi.EventApiCodec CODEC = EventApi.EventApiCodec.INSTANCE;
    private final DartExecutor engineA = new DartExecutor();
    private final DartExecutor engineB = new DartExecutor();
    private final EventBusPlugin pluginA = new EventBusPlugin();
    private final EventBusPlugin pluginB = new EventBusPlugin();
    private final List<EventApi.Event> local = new ArrayList<>();
    /**
     * Kept in a field so tearDown removes the same reference; a second local::add expression need
     * not yield the same object.
     */
    private final EventBusPlugin.EventListener listener = local::add;
    private List<EventApi.Event> toA;
    private List<EventApi.Event> toB;

    @Before
    public void setUp() {
        pluginA.onAttachedToEngine(binding(engineA));
        pluginB.onAttachedToEngine(binding(engineB));
        toA = DartEnd.listen(engineA, "fileup.pigeon.EventBus.sendEvent", CODEC);
        toB = DartEnd.listen(engineB, "fileup.pigeon.EventBus.sendEvent", CODEC);
        EventBusPlugin.registry.addListener("show_toast", listener);
    }

    @After
    public void tearDown() {
        pluginA.onDetachedFromEngine(binding(engineA));
        pluginB.onDetachedFromEngine(binding(engineB));
        EventBusPlugin.registry.removeListener("show_toast", listener);
    }

    private static FlutterPlugin.FlutterPluginBinding binding(DartExecutor engine) {
        return new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine);
    }

    private static EventApi.Event event(String name, Map<String, Object> args) {
        EventApi.Event event = new EventApi.Event();
        event.setName(name);
        event.setArgs(args);
        return event;
    }

    private static Map<?, ?> dispatchFromDart(DartExecutor engine, EventApi.Event event) {
        // Dart sends the pigeon argument list with the event as its only element, and DartEnd.call
        // waits for the reply map.
        return DartEnd.call(engine, "fileup.pigeon.EventBus.dispatchEvent", CODEC,
                new ArrayList<>(List.of(event)));
    }

    @Test
    public void eventFromOneEngineReachesTheOtherAndLocalListenersOfItsKey() {
        Map<?, ?> reply = dispatchFromDart(engineA, event("show_toast", Collections.singletonMap("text", "hi")));
        assertTrue(reply.containsKey("result"));
        // The sending engine gets nothing back, while engine B and the local show_toast listener
        // each get one copy with the args intact.
        assertTrue(toA.isEmpty());
        assertEquals("show_toast", toB.get(0).getName());
        assertEquals("hi", toB.get(0).getArgs().get("text"));
        assertEquals("hi", local.get(0).getArgs().get("text"));

        // Another key reaches the other engine but no listener of "show_toast".
        dispatchFromDart(engineB, event("warm_up_engine", null));
        // A null args map is accepted. Only A receives warm_up_engine, so B's count and the
        // listener's count stay at one.
        assertEquals("warm_up_engine", toA.get(0).getName());
        assertEquals(1, toB.size());
        assertEquals(1, local.size());

        // A detached engine no longer gets events.
        pluginB.onDetachedFromEngine(binding(engineB));
        // After B detaches, A's show_toast still reaches the local listener, whose count becomes
        // 2, but B's list stays at one.
        dispatchFromDart(engineA, event("show_toast", null));
        assertEquals(1, toB.size());
        assertEquals(2, local.size());
    }

    @Test
    public void registryDispatchReachesEveryEngineAndLocalListeners() {
        // A dispatch started in native code, from no engine, reaches every attached engine's Dart
        // side as well as the local listener.
        EventBusPlugin.registry.dispatch(event("show_toast", null));
        assertEquals("show_toast", toA.get(0).getName());
        assertEquals("show_toast", toB.get(0).getName());
        assertEquals(1, local.size());
    }
}
