/*
 * init first records the activation through ActivationService, then opens a one-time connection to
 * the install referrer service. Listeners live in a static list shared by every caller, and the
 * referrer is handed to them when the service answers. A listener must therefore be added before
 * that answer comes to receive it.
 */
package com.dravovio.app.init

import activation.ActivationService
import appcontext.AppContext
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import log.Logger
import service.ServiceLocator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Makes sure the app's activation exists, then asks the Play install referrer service for the
 * referrer and tells each listener.
 */
class ActivationInitializer {

    interface ActivationListener {
        fun onReferrer(referrer: String)
    }

    companion object {
        private const val TAG = "ActivationInitializer"
        /**
         * Copy-on-write, so forEach walks a snapshot and listeners can be added or removed from
         * any thread during delivery. A listener added mid-delivery waits for the next init.
         */
        private val listeners = CopyOnWriteArrayList<ActivationListener>()

        fun init() {
            ServiceLocator.get(ActivationService::class.java).activate()
            val client = InstallReferrerClient.newBuilder(AppContext.getContext()).build()
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        val referrer = client.installReferrer.installReferrer
                        // Every listener gets the same string. Nothing stores it, so listeners
                        // added later never see this referrer.
                        listeners.forEach { it.onReferrer(referrer) }
                    } else {
                        Logger.debug(TAG, "install referrer unavailable: $responseCode")
                    }
                    // The connection is ended on both outcomes, so every init opens its own.
                    client.endConnection()
                }

                // Deliberate no-op: the referrer is asked for again at the next init.
                override fun onInstallReferrerServiceDisconnected() {}
            })
        }

        fun addListener(listener: ActivationListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: ActivationListener) {
            listeners.remove(listener)
        }
    }
}
