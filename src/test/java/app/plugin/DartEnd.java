package app.plugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Dart side of an engine in these tests: it calls native handlers and records what native sends. */
final class DartEnd {

    static Map<?, ?> call(DartExecutor engine, String channel, MessageCodec<Object> codec, Object message) {
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(engine.dartEnd(), channel, codec).send(message, r -> reply[0] = r);
        return (Map<?, ?>) reply[0];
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
