/*
 * Robolectric tests of the application's lifecycle behavior around its main Flutter engine, whose
 * Dart side the test takes over by setting handlers on the engine's Dart end. setUp clears static
 * state with AppReset, keeping only this application's listeners. It then records every
 * GlobalEventBus event the app posts to Dart and answers the ad manager's preloadAd and getAdKey
 * calls with fixed values. The tests move a MainActivity between background and foreground on the
 * looper's clock, send events from Dart, and check the back interstitial, memory reports, the
 * initializers and log priority mapping. tearDown resets static state again, this time keeping no
 * listeners.
 */
package com.dravovio.app

import activation.ActivationService
import al.RemoteConfig
import android.os.Looper
import android.util.Log
import app.media.FlutterAdManager
import app.media.GlobalEventBus
import app.media.GlobalEventBusSetup
import com.dravovio.app.ui.AdSplashActivity
import com.dravovio.app.ui.MainActivity
import ie.GcWatcher
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The app's own classes are instrumented, so their System.currentTimeMillis() follows the looper's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dravovio.app"])
class FileUpApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as FileUpApplication
    /**
     * A getter, because AppReset destroys the main engine and the next access builds a new one; a
     * stored value would keep the old executor.
     */
    private val dart get() = FileUpApplication.engine.getFlutterEngine().dartExecutor.dartEnd()
    /** The events the app posts to Dart, and what it asks Dart's ad manager. */
    private val toDart = mutableListOf<GlobalEventBus.GlobalEventBusEvent>()
    private val adCalls = mutableListOf<List<Any?>>()

    @Before
    fun setUp() {
        // Passing app keeps this application's own event bus listeners while dropping those left
        // by other instances.
        AppReset.reset(app)
        // Registered on the current engine's Dart end, so each test starts with an empty toDart
        // list.
        BasicMessageChannel(dart, "fileup.pigeon.GlobalEventBusReceiver.onReceive", GlobalEventBus.GlobalEventBusReceiver.getCodec())
            .setMessageHandler { message, reply -> toDart += (message as List<*>)[0] as GlobalEventBus.GlobalEventBusEvent; reply.reply(null) }
        // Each ad call is recorded as its method name and arguments. preloadAd answers true, and
        // getAdKey answers the key that the splash intent must carry.
        for ((method, answer) in listOf("preloadAd" to true, "getAdKey" to "ad-key-1")) {
            BasicMessageChannel(dart, "fileup.pigeon.FlutterAdManager.$method", FlutterAdManager.getCodec())
                .setMessageHandler { message, reply -> adCalls += listOf(method, message); reply.reply(answer) }
        }
    }

    @After
    fun tearDown() = AppReset.reset(null)

    private fun keys() = toDart.map { it.eventKey }

    private fun fromDart(key: String) {
        val event = GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder().setEventKey(key).build()
        // Sends from Dart without waiting for a reply, so tests that need the effect idle the main
        // looper afterwards.
        BasicMessageChannel(dart, "fileup.pigeon.GlobalEventBus.onEvent", GlobalEventBusSetup.getCodec()).send(arrayListOf(event))
    }

    /**
     * The stay time is in seconds: with 2, an absence of 1500 ms shows no ad and one of 2500 ms
     * does.
     */
    private fun writeRemoteConfig(stayTime: Int) =
        File(app.filesDir, "remote_config.json").writeText("""{"app_ad_control": {"app_back_interstitial": {"stay_time": $stayTime}}}""")

    /** The app goes to the background for [millis], then back to the foreground. */
    private fun ActivityController<MainActivity>.awayFor(millis: Long) {
        pause().stop()
        // Advances the looper's clock, which the instrumented app code reads through
        // System.currentTimeMillis, so the time away is measured without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        restart().resume()
        // A short idle lets the work posted on resume run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun backgroundPostsAppPausedAndPreloadsTheBackInterstitial() {
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        assertEquals(listOf("app_paused"), keys())
        // The preload names the back interstitial slot and the interstitial type, with an empty
        // map as the third argument.
        assertEquals(listOf(listOf("preloadAd", listOf("app_back_interstitial", "interstitial", emptyMap<String, Any>()))), adCalls)
    }

    @Test
    fun foregroundAfterMoreThanStayTimeAwayShowsTheAdDartPicks() {
        writeRemoteConfig(2)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

        // 1.5 s away is under the 2 s stay time, so the paused and resumed events post but no ad
        // key is requested.
        controller.awayFor(1500)
        assertEquals(listOf("app_paused", "app_resumed"), keys())
        assertEquals(listOf("preloadAd"), adCalls.map { it[0] })

        controller.awayFor(2500)
        // 2.5 s is over the stay time. Index 2 follows the two preloads, one from each pause, and
        // asks for an interstitial key for the back slot.
        assertEquals(listOf("getAdKey", listOf("interstitial", "app_back_interstitial")), adCalls[2])
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(AdSplashActivity::class.java.name, splash.component?.className)
        // The key Dart returns reaches the ad splash screen as the ad_key extra.
        assertEquals("ad-key-1", splash.getStringExtra("ad_key"))

        // A full-screen ad shown meanwhile skips the next one, once.
        FileUpApplication.interstitialShown = true
        controller.awayFor(2500)
        // Three round trips give three pairs of paused and resumed events.
        assertEquals(List(3) { listOf("app_paused", "app_resumed") }.flatten(), keys())
        // Four calls: three preloads and the one getAdKey, because the flagged return asked for no
        // key.
        assertEquals(4, adCalls.size)
        assertNull(shadowOf(app).nextStartedActivity)
        // The return clears the flag, so only one ad is skipped.
        assertFalse(FileUpApplication.interstitialShown)
    }

    @Test
    fun memoryWatcherStartedFromDartPostsMemoryInfoAfterACollection() {
        fromDart("start_app_memory_watcher")
        // Told after the app's watcher, which has then posted its event to the main thread.
        val collected = CountDownLatch(1)
        GcWatcher.addListener { collected.countDown() }
        // One System.gc call does not guarantee a collection, so up to 100 tries each wait 100 ms
        // for the watcher to report.
        for (i in 0 until 100) {
            System.gc()
            if (collected.await(100, TimeUnit.MILLISECONDS)) break
        }
        // Runs the event that the watcher posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("app_memory_info", toDart[0].eventKey)
        // The memory event's data carries exactly these three keys.
        assertEquals(setOf("totalMem", "availMem", "threshold"), toDart[0].data?.keys)
    }

    @Test
    fun updateApiHostFromDartRunsTheThreeInitializers() {
        writeRemoteConfig(7)
        val activation = service.ServiceLocator.get(ActivationService::class.java)
        // The activation time is 0 before the initializers run.
        assertEquals(0L, activation.time)
        fromDart("update_api_host")
        // The initializers run on the main looper after the event, so the assertions follow an
        // idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("AppBackend").any { it.msg.startsWith("report statistics_start ") })
        assertTrue(activation.time > 0)
        // Remote config now reads the written file, so stay_time is 7 rather than the default of
        // 10 passed here.
        assertEquals(7, RemoteConfig.getConfig("app_ad_control", "app_back_interstitial").getInt("stay_time", 10))
    }

    @Test
    fun logTreeDropsARepeatedLineAndMapsPrioritiesOneToFive() {
        val tree = FileUpApplication.LogTree()
        for (priority in 1..6) {
            // Each line is logged twice and the tree drops the repeat, so each mapped priority
            // should appear once.
            repeat(2) { tree.log(priority, "LogTreeTest", "line $priority", null) }
        }
        // Priorities 1 to 5 map to VERBOSE, DEBUG, INFO, WARN and ERROR, while 6 leaves no entry
        // under the tag: six priorities, five entries.
        assertEquals(listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), ShadowLog.getLogsForTag("LogTreeTest").map { it.type })
    }
}
