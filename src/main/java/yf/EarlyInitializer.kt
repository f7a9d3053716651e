package yf

import android.app.Application
import config.AppConfig

/**
 * The first step of the start, run before the base context is attached: records whether this is a
 * debug build.
 */
object EarlyInitializer {
    fun init(app: Application, debug: Boolean) {
        AppConfig.setDebug(debug)
    }
}
