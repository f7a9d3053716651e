package com.dravovio.app

import al.RemoteConfig
import app.plugin.EventBusPlugin
import cache.EngineCache
import com.dravovio.app.ui.MainActivity
import de.EngineHolder
import ie.GcWatcher
import le.AppEventBus

/** Clears the static state that the application, its main engine and its main screen keep between tests. */
object AppReset {

    /** Destroys the main engine (the next use makes it anew), clears the flags and drops the listeners left by others than [current]. */
    @Suppress("UNCHECKED_CAST")
    fun reset(current: FileUpApplication?) {
        val main = field(FileUpApplication::class.java, "engineLazy").get(null) as Lazy<*>
        for (holder in listOfNotNull(if (main.isInitialized()) FileUpApplication.engine else null, FileUpApplication.cachedEngine)) {
            EngineCache.getInstance().put(holder.getEngineId(), null)
            holder.getFlutterEngine().destroy()
        }
        val factory = field(Class.forName(FileUpApplication::class.java.name + "\$EngineFactory"), "INSTANCE").get(null)
        val fresh = lazy(factory as () -> EngineHolder)
        for (name in listOf("_value", "initializer")) field(main.javaClass, name).set(main, field(fresh.javaClass, name).get(fresh))
        FileUpApplication.cachedEngine = null
        FileUpApplication.interstitialShown = false
        FileUpApplication.openedByLink = false
        AppEventBus.setMessenger(null)
        RemoteConfig.load(null)
        (field(AppEventBus::class.java, "listeners").get(null) as Map<*, MutableList<*>>).values
            .forEach { listeners -> listeners.removeIf { it is FileUpApplication && it !== current } }
        EventBusPlugin.registry.listenerMap.values.forEach { listeners -> listeners.removeIf { it is MainActivity } }
        (field(GcWatcher::class.java, "listeners").get(null) as MutableList<*>).clear()
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
