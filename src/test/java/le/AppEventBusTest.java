package le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.media.GlobalEventBus;
import app.media.GlobalEventBusSetup;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventBusTest {

    @After
    public void tearDown() {
        AppEventBus.setMessenger(null);
    }

    private static GlobalEventBus.GlobalEventBusEvent event(String key) {
        return new GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder()
                .setEventKey(key).setData(Collections.singletonMap("n", 1L)).build();
    }

    @Test
    public void dartEventsReachListenersOfTheirKeyAndPostsReachBothSides() {
        DartExecutor messenger = new DartExecutor();
        GlobalEventBusSetup.register(messenger, AppEventBus.INSTANCE);
        AppEventBus.setMessenger(messenger);
        List<String> local = new ArrayList<>();
        AppEventBus.register("bus_test_a", e -> local.add("a:" + e.getData().get("n")));
        AppEventBus.register("bus_test_b", e -> local.add("b"));
        List<String> toDart = new ArrayList<>();
        new BasicMessageChannel<>(messenger.dartEnd(), "fileup.pigeon.GlobalEventBusReceiver.onReceive",
                GlobalEventBus.GlobalEventBusReceiver.getCodec()).setMessageHandler((message, reply) -> {
                    toDart.add(((GlobalEventBus.GlobalEventBusEvent) ((List<?>) message).get(0)).getEventKey());
                    reply.reply(null);
                });

        // Dart -> native: the listeners of that key only, and nothing echoed back to Dart.
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(messenger.dartEnd(), "fileup.pigeon.GlobalEventBus.onEvent",
                GlobalEventBusSetup.getCodec()).send(new ArrayList<>(List.of(event("bus_test_a"))), r -> reply[0] = r);
        assertEquals(List.of("a:1"), local);
        assertTrue(((Map<?, ?>) reply[0]).containsKey("result"));
        assertEquals(List.of(), toDart);

        // native post: the listeners of its key and Dart.
        AppEventBus.post(event("bus_test_b"));
        assertEquals(List.of("a:1", "b"), local);
        assertEquals(List.of("bus_test_b"), toDart);
    }
}
