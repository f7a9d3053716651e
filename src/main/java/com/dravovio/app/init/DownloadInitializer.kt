package com.dravovio.app.init

object DownloadInitializer {

    /** Set by whoever sets the downloads up; reset() forgets it, so they are set up anew. */
    @Volatile
    @JvmStatic
    var initialized = false

    /** Forgets that the downloads were initialized. */
    @JvmStatic
    fun reset() {
        initialized = false
    }
}
