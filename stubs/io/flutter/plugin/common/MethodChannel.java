/*
 * Stand-in for the Flutter embedding: a named channel of method calls. A call travels as the list
 * [method, arguments] in the standard codec; its answer as [result] for success, as [code, message,
 * details] for an error, and as no reply (null) when the method is not implemented.
 */
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.List;

public final class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;
    /**
     * Fixed here; Flutter's StandardMethodCodec sends a call as two bare values and prefixes
     * answers with a 0 or 1 byte, not lists.
     */
    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, codec.encodeMessage(Arrays.asList(method, arguments)), callback == null ? null : reply -> {
            List<?> envelope = (List<?>) codec.decodeMessage(reply);
            if (envelope == null) {
                callback.notImplemented();
            } else if (envelope.size() == 1) {
                callback.success(envelope.get(0));
            } else {
                callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
            }
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Flutter turns a handler's runtime exception into an error reply; here it reaches the
        // messenger.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            List<?> call = (List<?>) codec.decodeMessage(message);
            handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeMessage(Arrays.asList(result)));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(codec.encodeMessage(Arrays.asList(errorCode, errorMessage, errorDetails)));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }
}
