package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

/** The Dart side of an engine in these tests: it calls native handlers and records what native sends. */
public final class DartEnd {

    /** Sends the message and returns the reply map; a later reply is awaited, running the main looper, for up to 20 s. */
    public static Map<?, ?> call(DartExecutor engine, String channel, MessageCodec<Object> codec, Object message) {
        AtomicReference<Object> reply = new AtomicReference<>();
        CountDownLatch replied = new CountDownLatch(1);
        new BasicMessageChannel<>(engine.dartEnd(), channel, codec).send(message, r -> {
            reply.set(r);
            replied.countDown();
        });
        long deadline = System.currentTimeMillis() + 20_000;
        while (replied.getCount() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertEquals("replies on " + channel, 0, replied.getCount());
        return (Map<?, ?>) reply.get();
    }

    /** The first argument of every message native sends on the channel, in order. */
    @SuppressWarnings("unchecked")
    static <T> List<T> listen(DartExecutor engine, String channel, MessageCodec<Object> codec) {
        List<T> received = new ArrayList<>();
        new BasicMessageChannel<>(engine.dartEnd(), channel, codec).setMessageHandler((message, reply) -> {
            received.add((T) ((List<?>) message).get(0));
            reply.reply(null);
        });
        return received;
    }
}
