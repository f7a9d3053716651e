/*
 * Creates the empty ArrayList that holds each attached engine's Notifier for EventBusPlugin,
 * through one shared INSTANCE.
 */
package app.plugin;

import java.util.ArrayList;
import java.util.List;

import messaging.EventBus;

final class EventListFactory extends fp.n_2<List<EventBus.Notifier>>
        implements ep.a_2<List<EventBus.Notifier>> {

    static final EventListFactory INSTANCE = new EventListFactory();

    private EventListFactory() {
        super(0);
    }

    @Override
    public final List<EventBus.Notifier> invoke() {
        return new ArrayList<>();
    }
}
