package ye

/** Keeps the application's class loader for code that restores saved state (see ApiCompat). */
object ClassLoaderHelper {
    lateinit var classLoader: ClassLoader
        private set

    fun init(loader: ClassLoader) {
        classLoader = loader
    }
}
