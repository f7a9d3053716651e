package vd

import al.RemoteConfig

/** Whether the memory watcher may run: remote config app_memory_control/memory_watcher "enable", 1 (on) by default. */
object MemoryWatchConfig {
    fun isEnabled(): Boolean =
        RemoteConfig.getConfig("app_memory_control", "memory_watcher").getInt("enable", 1) == 1
}
