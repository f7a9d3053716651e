/*
 * Checks that AdSplashActivity.show starts the splash screen for a preloaded ad key. Once that
 * screen is set up and the main looper is drained, the ad must have left the manager's list and
 * the screen must be finishing. The mediator is built on AdManager's shared api, so the key it
 * preloads is one the activity can find there.
 */
package com.dravovio.app.ui

import android.os.Looper
import appcontext.AppContext
import java.io.File
import kb.AdManager
import kotlinx.coroutines.runBlocking
import mediator.api.AdHandler
import mediator.api.MediatorPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdSplashActivityTest {

    @Test
    fun showStartsItAndItShowsThatAdThenFinishes() {
        val app = RuntimeEnvironment.getApplication()
        val config = File(app.filesDir, "ad_config.json")
        // The placement preloaded below is listed here with the interstitial format.
        config.writeText("""{"app_back_interstitial": "interstitial"}""")
        val mediator = MediatorPlugin(AdManager.getInstance().api)
        mediator.initialize(app, config.path, true) { null }
        val key = runBlocking {
            mediator.preloadAd("app_back_interstitial", "interstitial", null, AdHandler())
        }.ad.adKey
        // The global context is pointed at the Robolectric application for the test and restored
        // in finally, so later tests see the earlier value.
        val previous = AppContext.getContext()
        AppContext.setContext(app)
        try {
            AdSplashActivity.show(key)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(AdSplashActivity::class.java.name, intent.component?.className)
            val activity = Robolectric.buildActivity(AdSplashActivity::class.java, intent).setup().get()
            // Runs the work the activity posted to the main looper; only after this is the ad
            // expected gone and the activity finishing.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(AdManager.getInstance().api.getAdList().none { it.adKey == key })
            assertTrue(activity.isFinishing)
        } finally {
            AppContext.setContext(previous)
        }
    }
}
