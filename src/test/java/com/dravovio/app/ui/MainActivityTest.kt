/*
 * Robolectric tests of MainActivity against the app's cached main Flutter engine. They cover
 * creating and caching the engine under the id main_null_null, making it again when its cache
 * entry is lost, and handing the engine and the cast plugin's activity between two screens. They
 * also cover cast, notification and link intents. Dart's side is played by sending EventBus events
 * into the engine's Dart executor, and results are read back from Robolectric shadows of logs,
 * toasts, started activities and the window's insets controller.
 */
package com.dravovio.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowInsets
import api.EventApi
import app.plugin.CastPlugin
import app.plugin.ChannelOnePlugin
import app.plugin.ChannelTwoPlugin
import cache.EngineCache
import com.dravovio.app.AppReset
import com.dravovio.app.FileUpApplication
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Intent action that these tests expect to start PlayerActivity and then be blanked.
     */
    private val cast = "com.dravovio.app.cast.CastService.ACTION_CAST"
    /**
     * A getter rather than a stored value, so it follows whatever engine FileUpApplication holds,
     * even after a test makes it create a new one.
     */
    private val mainEngine get() = FileUpApplication.engine.getFlutterEngine()

    /**
     * Resetting before and after each test keeps one test's engine, cache entries and static flags
     * from reaching the next.
     */
    @Before
    fun setUp() = AppReset.reset(RuntimeEnvironment.getApplication() as FileUpApplication)

    @After
    fun tearDown() = AppReset.reset(null)

    /**
     * setup() takes the activity through create, start and resume, so each launched screen is
     * fully visible.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Dart dispatches an event on the main engine's event bus. */
    private fun fromDart(name: String, args: Map<String, Any>? = null) {
        val event = EventApi.Event().apply { setName(name); setArgs(args) }
        // Sending from the Dart end of the executor makes the message arrive at the Android-side
        // handler as if Dart had dispatched it; the event travels as the single element of the
        // argument list.
        BasicMessageChannel(mainEngine.dartExecutor.dartEnd(), "fileup.pigeon.EventBus.dispatchEvent", EventApi.EventApiCodec.INSTANCE)
            .send(arrayListOf(event))
    }

    /**
     * Messages logged under tag that start with prefix; an empty prefix matches every message of
     * that tag.
     */
    private fun logs(tag: String, prefix: String) = ShadowLog.getLogsForTag(tag).map { it.msg }.filter { it.startsWith(prefix) }

    private fun castPluginActivity() = (mainEngine.plugins.get(CastPlugin::class.java) as CastPlugin).activity

    /**
     * Takes the FlutterView to be the first child of the content view; the cast fails if it is
     * not.
     */
    private fun Activity.flutterView() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FlutterView

    /**
     * True when the status-bar type is among the types the window last asked to keep visible; the
     * bitwise and is applied before the comparison.
     */
    private fun Activity.statusBarShown() = window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars() != 0

    /**
     * Consumes the next started activity, so each call checks a new launch and fails if none was
     * started.
     */
    private fun Activity.assertPlayerStarted() {
        val started = shadowOf(this).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertTrue(started.hasExtra(PlayerActivity.EXTRA_PARAM))
    }

    @Test
    fun startMakesTheMainEngineOnFirstUseCachesItAndAttachesItsPlugins() {
        // The id is absent before the first launch, so that launch must make the engine itself.
        assertNull(EngineCache.getInstance().get("main_null_null"))
        val activity = launch().get()
        assertEquals("main_null_null", FileUpApplication.engine.getEngineId())
        assertSame(mainEngine, EngineCache.getInstance().get("main_null_null"))
        assertSame(mainEngine, activity.flutterEngine)
        assertSame(activity, castPluginActivity())
        assertNull(FileUpApplication.cachedEngine)
    }

    @Test
    fun lostCachedEngineIsReCreatedWithTheChannelPluginsAndItsIdKept() {
        val original = mainEngine
        // Putting null under the id makes the cached engine look lost while FileUpApplication
        // still holds the original.
        EngineCache.getInstance().put("main_null_null", null)
        val activity = launch().get()
        val engine = FileUpApplication.cachedEngine!!.getFlutterEngine()
        assertNotSame(original, engine)
        assertSame(engine, activity.flutterEngine)
        assertSame(engine, EngineCache.getInstance().get("main_null_null"))
        assertNotNull(ChannelOnePlugin.holder.channelOne)
        assertNotNull(ChannelTwoPlugin.holder.channelTwo)
        // Exactly one MainEngine=re_create bug report is logged for the re-creation.
        assertEquals(1, logs("AppBackend", "report bug_report {MainEngine=re_create}").size)

        // Later asks get the re-created engine's id, and no engine is made again.
        assertEquals("main_null_null", activity.cachedEngineId)
        assertSame(engine, launch().get().flutterEngine)
        // The shorter prefix still matches only one report, so the second launch reused the engine
        // without a new report.
        assertEquals(1, logs("AppBackend", "report bug_report").size)
    }

    @Test
    fun secondMainActivityDetachesTheStaleFlutterView() {
        val first = launch()
        val stale = first.get().flutterView()
        val second = launch().get()
        // The first screen's view is detached as soon as the second screen attaches the engine.
        assertNull(stale.attachedFlutterEngine)
        assertSame(mainEngine, second.flutterView().attachedFlutterEngine)
        // The first screen's end then leaves the plugins with the second.
        first.pause().stop().destroy()
        assertSame(second, castPluginActivity())
    }

    @Test
    fun castIntentOnCreateAndAsNewIntentStartsThePlayerAndClearsTheAction() {
        val controller = launch(Intent(cast))
        controller.get().assertPlayerStarted()
        // The handled action becomes the empty string, both for the launch intent and for one
        // delivered through onNewIntent.
        assertEquals("", controller.get().intent.action)
        val again = Intent(cast)
        controller.newIntent(again)
        controller.get().assertPlayerStarted()
        assertEquals("", again.action)
    }

    @Test
    fun notificationIntentsReportAnalytics() {
        val controller = launch()
        controller.newIntent(Intent("action_downloading_notification"))
        controller.newIntent(Intent("action_download_finish_notification"))
        // The trailing space keeps only notification_action reports; their order follows the order
        // of the intents.
        val reports = logs("AppBackend", "report notification_action ")
        assertEquals(2, reports.size)
        assertTrue(reports[0].contains("act=view") && reports[0].contains("type=downloading"))
        assertTrue(reports[1].contains("act=view") && reports[1].contains("type=download_finish"))
    }

    @Test
    fun linkSetsOpenedByLinkUnlessItComesFromANotification() {
        val controller = launch()
        // A from=notification query keeps openedByLink false even for a view link, while the same
        // link without it sets the flag.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("fileup://open?id=1&from=notification")))
        assertFalse(FileUpApplication.openedByLink)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("fileup://open?id=1")))
        assertTrue(FileUpApplication.openedByLink)
    }

    @Test
    fun isHiddenStatusBarHidesItOnlyForBooleanTrue() {
        val activity = launch().get()
        fromDart("is_hidden_status_bar", mapOf("is_hidden" to true))
        assertFalse(activity.statusBarShown())
        // Only a real Boolean true hides it.
        fromDart("is_hidden_status_bar", mapOf("is_hidden" to "true"))
        assertTrue(activity.statusBarShown())
        fromDart("is_hidden_status_bar", mapOf("is_hidden" to true))
        // Hiding again and then sending false shows the bar once more.
        fromDart("is_hidden_status_bar", mapOf("is_hidden" to false))
        assertTrue(activity.statusBarShown())
    }

    @Test
    fun showToastShowsNonEmptyTextUntilTheActivityIsDestroyed() {
        val controller = launch()
        fromDart("show_toast", mapOf("text" to "saved"))
        fromDart("show_toast", mapOf("text" to ""))
        // The empty text shows no toast, so only one of the two events counts.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        // A destroyed screen no longer handles the events it registered for.
        controller.pause().stop().destroy()
        fromDart("show_toast", mapOf("text" to "late"))
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun updateEventsReachAppUpdater() {
        // Created but not resumed, as onResume asks Play too.
        Robolectric.buildActivity(MainActivity::class.java).create().start()
        // Nothing is logged by AppUpdater before Dart asks for a check.
        assertTrue(logs("AppUpdater", "").isEmpty())
        fromDart("check_app_update")
        shadowOf(Looper.getMainLooper()).idle()
        // The idle lets the check's failure reach the main thread, where it is logged with the
        // InstallException that caused it.
        assertTrue(logs("AppUpdater", "update check failed")[0].contains("InstallException: -9"))
        // The failed check kept no update info, so no update flow starts.
        fromDart("start_app_update")
        assertFalse(logs("AppUpdater", "no update available").isEmpty())
    }
}
