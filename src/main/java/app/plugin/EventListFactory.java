/*
 * Creates the empty ArrayList that holds each attached engine's Notifier for EventBusPlugin,
 * through one shared INSTANCE.
 */
package app.plugin;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import messaging.EventBus;

final class EventListFactory extends Lambda<List<EventBus.Notifier>>
        implements Function0<List<EventBus.Notifier>> {

    static final EventListFactory INSTANCE = new EventListFactory();

    private EventListFactory() {
        super(0);
    }

    @Override
    public final List<EventBus.Notifier> invoke() {
        return new ArrayList<>();
    }
}
