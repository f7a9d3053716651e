/*
 * Stand-in for the Flutter embedding: the engine's messenger. It has two ends: this object is the
 * platform end that plugins use, and dartEnd() is the end that the start's Dart side and tests use.
 * A message sent on one end reaches the handler set for its channel on the other end, on the
 * sender's thread, and the handler's reply comes back to the sender; with no handler, or one that
 * throws (logged, as Flutter's messenger does), the reply is null. A monitor set on the Dart end
 * sees every message that reaches that end.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {

    /** Sees each message that reaches the Dart end, before its handler. */
    public interface Monitor {
        void onMessage(String channel, ByteBuffer message);
    }

    public static final class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private static final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private End peer;
        private volatile Monitor monitor;

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            peer.receive(channel, message, callback == null ? reply -> { } : callback);
        }

        private void receive(String channel, ByteBuffer message, BinaryReply callback) {
            if (monitor != null) {
                monitor.onMessage(channel, message == null ? null : message.duplicate());
            }
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                callback.reply(null);
            } else {
                try {
                    handler.onMessage(message, callback);
                } catch (Exception e) {
                    Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
                    callback.reply(null);
                }
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    private final End platform = new End();
    private final End dart = new End();
    private DartEntrypoint entrypoint;

    public DartExecutor() {
        platform.peer = dart;
        dart.peer = platform;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger dartEnd() {
        return dart;
    }

    public void setDartMonitor(Monitor monitor) {
        dart.monitor = monitor;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }
}
