/*
 * Creates the empty LinkedHashMap in which EventBusPlugin keeps listeners per event key, so keys
 * stay in the order they were first added.
 */
package app.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EventMapFactory extends Lambda<Map<String, ArrayList<EventBusPlugin.EventListener>>>
        implements Function0<Map<String, ArrayList<EventBusPlugin.EventListener>>> {

    static final EventMapFactory INSTANCE = new EventMapFactory();

    private EventMapFactory() {
        super(0);
    }

    @Override
    public final Map<String, ArrayList<EventBusPlugin.EventListener>> invoke() {
        return new LinkedHashMap<>();
    }
}
