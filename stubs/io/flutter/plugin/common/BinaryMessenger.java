/*
 * Stand-in for the Flutter embedding (the host that loads the plugins): the messenger between the
 * platform and Dart. See io.flutter.embedding.engine.dart.DartExecutor for its two ends.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    /** Where a handler runs. This stand-in delivers every message on the sender's thread. */
    interface TaskQueue { }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    default TaskQueue makeBackgroundTaskQueue() {
        return new TaskQueue() { };
    }

    default void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    default void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
        setMessageHandler(channel, handler);
    }
}
