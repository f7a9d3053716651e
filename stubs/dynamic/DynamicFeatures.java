/*
 * Stand-in for the app's delivery of dynamic feature modules (not rebuilt): loading a feature
 * succeeds at once and then calls onLoaded; test code can uninstall it again.
 */
package dynamic;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DynamicFeatures {
    public static final Manager manager = new Manager();

    public static final class Manager {
        private final Set<String> loaded = ConcurrentHashMap.newKeySet();

        public Request load(Context context, String feature) {
            loaded.add(feature);
            return new Request();
        }

        public boolean isLoaded(String feature) {
            return loaded.contains(feature);
        }

        public void uninstall(String feature) {
            loaded.remove(feature);
        }
    }

    public static final class Request {
        public void onLoaded(Function0<Unit> callback) {
            callback.invoke();
        }
    }
}
