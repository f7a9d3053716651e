package com.dravovio.app.init

import al.RemoteConfig
import appcontext.AppContext
import backend.AppBackend

/** Loads the remote-config document from the backend into RemoteConfig. */
object RemoteInitializer {
    fun init() {
        RemoteConfig.load(AppBackend.fetchRemoteConfig(AppContext.getContext()))
    }
}
