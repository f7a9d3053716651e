/*
 * Builds one instance per requested class by reflection on its no-argument constructor, then
 * caches it, so each later get for that class returns the same object.
 */
package service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per service class, made with its no-argument constructor on first use.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> serviceClass) {
        // computeIfAbsent on the ConcurrentHashMap runs create at most once per class. If create
        // throws, nothing is stored and the next get tries again.
        return (T) services.computeIfAbsent(serviceClass, ServiceLocator::create);
    }

    private static Object create(Class<?> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
        }
    }
}
