package com.dravovio.app.init

import backend.AppBackend
import config.AppConfig

/** Starts the statistics reporter (the backend's report endpoint) with a start report. */
object StatisticsInitializer {
    fun init() {
        AppBackend.report("statistics_start", mapOf("debug" to AppConfig.isDebug()), "normal")
    }
}
