package ie;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners after each garbage collection. An unreachable sentinel is finalized by the
 * collector; its finalizer leaves a new sentinel for the next collection and tells the listeners.
 * The listeners run on the finalizer thread.
 */
public final class GcWatcher {

    public interface Listener {
        void onGC();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    static {
        new Sentinel();
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    private static final class Sentinel {
        @Override
        @SuppressWarnings("deprecation")
        protected void finalize() {
            new Sentinel();
            for (Listener listener : listeners) {
                listener.onGC();
            }
        }
    }
}
