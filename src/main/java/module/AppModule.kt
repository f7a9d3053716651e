package module

import com.dravovio.app.init.RemoteInitializer
import com.dravovio.app.init.StatisticsInitializer

/** The app's module, set up when the main screen is created: the statistics reporter and the remote config. */
class AppModule {
    fun init() {
        StatisticsInitializer.init()
        RemoteInitializer.init()
    }
}
