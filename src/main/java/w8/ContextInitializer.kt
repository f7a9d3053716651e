package w8

import android.content.Context
import appcontext.AppContext

/** Makes the application's context reachable through AppContext. */
object ContextInitializer {
    fun init(context: Context) {
        AppContext.setContext(context)
    }
}
