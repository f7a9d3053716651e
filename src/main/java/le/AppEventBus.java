package le;

import app.media.GlobalEventBus;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's events between native code and Dart. register adds a native listener for an event key;
 * post hands an event to the listeners of its key and to Dart (GlobalEventBusReceiver on the main
 * engine's messenger). INSTANCE is also the handler of the events Dart sends (GlobalEventBusSetup),
 * which reach the native listeners of their key.
 */
public final class AppEventBus implements GlobalEventBus.EventHandler {
    public static final AppEventBus INSTANCE = new AppEventBus();

    public interface EventListener {
        void onEvent(GlobalEventBus.GlobalEventBusEvent event);
    }

    private static final Map<String, List<EventListener>> listeners = new HashMap<>();

    /** The main engine's messenger, set by EngineHolder; null until an engine exists. */
    private static BinaryMessenger messenger;

    public static void setMessenger(BinaryMessenger engineMessenger) {
        messenger = engineMessenger;
    }

    public static void register(String eventKey, EventListener listener) {
        List<EventListener> keyListeners = listeners.get(eventKey);
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
            listeners.put(eventKey, keyListeners);
        }
        keyListeners.add(listener);
    }

    public static void post(GlobalEventBus.GlobalEventBusEvent event) {
        notifyListeners(event);
        if (messenger != null) {
            new GlobalEventBus.GlobalEventBusReceiver(messenger).onReceive(event, result -> { });
        }
    }

    @Override
    public void onEvent(GlobalEventBus.GlobalEventBusEvent eventArg) {
        notifyListeners(eventArg);
    }

    private static void notifyListeners(GlobalEventBus.GlobalEventBusEvent event) {
        List<EventListener> keyListeners = listeners.get(event.getEventKey());
        if (keyListeners != null) {
            for (EventListener listener : keyListeners) {
                listener.onEvent(event);
            }
        }
    }
}
