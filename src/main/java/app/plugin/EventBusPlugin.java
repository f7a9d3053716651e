/*
 * Relays events between engines and in-process listeners. Each attached engine adds its Notifier
 * to a static list shared by all plugin instances. An event arriving from one engine is sent to
 * every other engine and then to the local listeners registered for its key. EventBusRegistry owns
 * that list and the key-to-listeners map, and its dispatch sends a locally raised event to every
 * engine.
 */
package app.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import messaging.EventBus;
import api.EventApi.Event;
import messaging.EventBus.Notifier;
import messaging.EventBusChannel;

public final class EventBusPlugin implements FlutterPlugin, EventBus.Handler {

    public static final EventBusRegistry registry = new EventBusRegistry();

    /**
     * Notifiers of attached engines, added on attach and removed on detach.
     */
    public static final Lazy<List<Notifier>> notifiersLazy = LazyKt.lazy(EventListFactory.INSTANCE);

    /**
     * Listeners per event key, kept in the order the keys were first added.
     */
    public static final Lazy<Map<String, ArrayList<EventListener>>> mapLazy = LazyKt.lazy(EventMapFactory.INSTANCE);

    public Notifier channelRef;

    @Override
    public void dispatchEvent(Event event) {
        // 转发给除自身以外的所有引擎
        for (Notifier channel : EventBusRegistry.registryNotifiers(registry)) {
            // The sender is skipped so an event does not echo back to its own engine; the check
            // uses Notifier equality.
            if (!Objects.equals(channel, getChannelRef())) {
                channel.sendEvent(event, EventBusPlugin::onResult);
            }
        }
        // Local listeners run on the calling thread, in the order they were added.
        ArrayList<EventListener> listeners = EventBusRegistry.registryMap(registry).get(event.getName());
        if (listeners != null) {
            for (EventListener listener : listeners) {
                listener.onEvent(event);
            }
        }
    }

    public final Notifier getChannelRef() {
        return channelRef;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        EventBusChannel.setHandler(binding.getBinaryMessenger(), this);
        channelRef = new Notifier(binding.getBinaryMessenger());
        EventBusRegistry.registryNotifiers(registry)
                .add(this.channelRef);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        EventBusChannel.setHandler(binding.getBinaryMessenger(), null);
        // Only this instance's own Notifier is removed; other engines stay registered.
        if (channelRef != null) {
            EventBusRegistry.registryNotifiers(registry)
                    .remove(channelRef);
        }
        channelRef = null;
    }

    public static final void onResult(Void unused) { }

    public interface EventListener {

        void onEvent(Event event);
    }

    public static final class EventBusRegistry {

        public final Map<String, ArrayList<EventListener>> getListenerMap() {
            return mapLazy.getValue();
        }

        public final List<Notifier> getNotifiers() {
            return notifiersLazy.getValue();
        }

        public static final void onResult(Void unused) { }

        /**
         * Static accessors through which the plugin reaches the registry's shared collections.
         */
        public static final Map<String, ArrayList<EventListener>> registryMap(EventBusRegistry registry) {
            return registry.getListenerMap();
        }

        public static final List<Notifier> registryNotifiers(EventBusRegistry registry) {
            return registry.getNotifiers();
        }

        public EventBusRegistry() { }

        /**
         * Creates the list for a key on first use; a callback added twice is kept twice and called
         * twice per event.
         */
        public final void addListener(String eventKey, EventListener eventCallback) {
            Map<String, ArrayList<EventListener>> listenerMap = getListenerMap();
            ArrayList<EventListener> listeners = listenerMap.get(eventKey);
            if (listeners == null) {
                listeners = new ArrayList<EventListener>();
                listenerMap.put(eventKey, listeners);
            }
            listeners.add(eventCallback);
        }

        public final void removeListener(String eventKey, EventListener eventCallback) {
            ArrayList<EventListener> listeners = getListenerMap().get(eventKey);
            if (listeners != null) {
                // ArrayList.remove drops only the first equal entry, and an emptied list stays in
                // the map.
                listeners.remove(eventCallback);
            }
        }

        public final void dispatch(Event event) {
            // Unlike dispatchEvent, no engine is skipped: every attached engine gets the event,
            // and then the local listeners for its key run.
            for (Notifier channel : getNotifiers()) {
                channel.sendEvent(event, EventBusRegistry::onResult);
            }
            ArrayList<EventListener> listeners = getListenerMap().get(event.getName());
            if (listeners != null) {
                for (EventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        }
    }
}
