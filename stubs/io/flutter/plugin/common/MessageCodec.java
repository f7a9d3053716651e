/* Stand-in for the Flutter embedding: turns a message into bytes and back. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    /** Returns a buffer positioned at 0 whose limit is the message's size; null for null. */
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
