/*
 * Tests the ad_mediator method channel receiver by invoking its methods from the Dart end of a
 * bare DartExecutor and reading the Result it answers. The receiver is wired to a MediatorPlugin
 * over a real MediatorApiImp with a three-placement config, and a listener records each ad start
 * and end by format name. The tests cover initialize and isReady, preloading by placement, showing
 * full-screen ads and their result codes, listing and removing ads, and ad clicks setting
 * FileUpApplication.interstitialShown.
 */
package quadanor

import android.app.Activity
import android.os.Looper
import app.ad.AdType
import com.dravovio.app.FileUpApplication
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import mediator.api.AdShowListener
import mediator.api.LoadCallback
import mediator.api.MediatorApi
import mediator.api.MediatorApiImp
import mediator.api.MediatorPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import result.LoadResult
import wd.FullAdActionListener

@RunWith(RobolectricTestRunner::class)
class AdMethodChannelReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = DartExecutor()
    private val channel = MethodChannel(messenger.dartEnd(), "ad_mediator")
    private val api = MediatorApiImp()
    private val receiver = AdMethodChannelReceiver()
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * Start and end events as format names, in the order the listener heard them.
     */
    private val told = mutableListOf<String>()

    @Before
    fun setUp() {
        // interstitialShown is a static flag, so it is cleared before and after each test to keep
        // the tests independent.
        FileUpApplication.interstitialShown = false
        receiver.setupPlugin(app, messenger, MediatorPlugin(api))
        // Showing needs an attached activity; showRules detaches it to get code -9.
        receiver.onAttachedToActivity { activity }
        api.addListener(FullAdActionListener())
        api.addListener(object : AdShowListener {
            override fun onAdStart(type: AdType) { told += "start ${type.lowerName()}" }
            override fun onAdEnd(type: AdType) { told += "end ${type.lowerName()}" }
        })
        // Each test starts with the three placements already initialized.
        initialize()
    }

    @After
    fun tearDown() {
        FileUpApplication.interstitialShown = false
    }

    private fun initialize(): Any? {
        val config = File(app.filesDir, "ad_config.json")
        // Placements outside this map, such as home_banner, have no loader.
        config.writeText("""{"inter": "interstitial", "open": "open_ad", "reward": "reward"}""")
        return call("initialize", mapOf("configUrl" to config.path, "isDebug" to false))
    }

    private fun call(method: String, args: Any? = null): Any? {
        // Stays as this marker if the channel never calls back, so a missing answer shows up in
        // the assertion.
        var answer: Any? = "no answer"
        channel.invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
            override fun notImplemented() { answer = "not implemented" }
        })
        // Drains the main looper so the receiver's posted work answers before the value is read.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    /**
     * The format is always interstitial here; the answer map carries code and, on success, adKey.
     */
    private fun preload(placementId: String, ext: Map<String, Any>? = null) =
        call("preloadAd", mapOf("placementId" to placementId, "format" to "interstitial", "ext" to ext)) as Map<*, *>

    private fun show(adKey: Any?, ext: Map<String, Any>? = null) =
        (call("showFullScreenAd", mapOf("adKey" to adKey, "ext" to ext)) as Map<*, *>)["code"]

    @Test
    fun initializeIsReadyAndUnknownMethods() {
        assertEquals(true, initialize())
        // Without arguments there is no config path, and initialize answers false.
        assertEquals(false, call("initialize"))
        assertEquals(true, call("isReady"))
        assertEquals("not implemented", call("loadBanner"))
    }

    @Test
    fun preloadAListedPlacementGivesAnAdKeyAndAnUnlistedOneNoLoader() {
        val loaded = preload("inter")
        assertEquals(1, loaded["code"])
        assertTrue((loaded["adKey"] as String).isNotEmpty())
        // A placement missing from the config answers code -1.
        assertEquals(-1, preload("home_banner")["code"])
        // A preload that fails (here the network) answers null and does not crash the app.
        val crashes = mutableListOf<Throwable>()
        // A crash on this thread would reach this handler, so an empty list afterwards shows the
        // failure was caught.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        // Delegates everything to the real api except loadAd, which throws as a failing network
        // would.
        val offline = object : MediatorApi by api {
            override suspend fun loadAd(placementId: String, format: String, placementData: Map<*, *>?,
                                        callback: LoadCallback): LoadResult = throw IOException("offline")
        }
        // Calling setupPlugin again on the same messenger puts the throwing api behind the
        // channel.
        receiver.setupPlugin(app, messenger, MediatorPlugin(offline))
        assertEquals(null, call("preloadAd", mapOf("placementId" to "inter", "format" to "interstitial")))
        // Clears the handler so it does not outlive this test on the shared thread.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun showFullScreenAdOfEachFormatTellsTheListeners() {
        for (placementId in listOf("inter", "open", "reward")) {
            assertEquals(1, show(preload(placementId)["adKey"]))
        }
        assertEquals(
            listOf("start interstitial", "end interstitial", "start open_ad", "end open_ad", "start reward", "end reward"),
            told
        )
        // Showing an interstitial sets the static flag that setUp and tearDown clear.
        assertTrue(FileUpApplication.interstitialShown)
    }

    @Test
    fun showRules() {
        // Placement data and show extras land in the request: strings as they are, the rest as JSON.
        val key = preload("inter", mapOf("scene" to 7))["adKey"]
        // single() also checks that exactly one ad is loaded.
        val ad = api.getAdList().single().ad
        assertEquals(1, show(key, mapOf("from" to "home", "ids" to listOf(1, 2))))
        // The int 7 becomes the string 7 and the list becomes the JSON text [1,2], while the
        // string home stays as it is.
        assertEquals(mapOf("scene" to "7", "from" to "home", "ids" to "[1,2]"), ad.request.extras)
        // The shown ad is gone, so showing its key again gives -4.
        assertEquals(-4, show(key))
        // A call without arguments, and so without an adKey, gives -8.
        assertEquals(-8, (call("showFullScreenAd") as Map<*, *>)["code"])
        receiver.onDetachedFromActivity()
        // With no activity attached, even a freshly loaded ad gives -9.
        assertEquals(-9, show(preload("inter")["adKey"]))
    }

    @Test
    fun allAdInfoListsTheLoadedAdsAndRemoveAdReleasesThem() {
        val keys = listOf(preload("inter")["adKey"], preload("reward")["adKey"])
        val info = call("allAdInfo") as List<*>
        assertEquals(
            mapOf(keys[0] to "inter", keys[1] to "reward"),
            info.associate { (it as Map<*, *>)["adKey"] to it["placementId"] }
        )
        // Without ad_key_list, removeAd answers false.
        assertEquals(false, call("removeAd"))
        assertEquals(true, call("removeAd", mapOf("ad_key_list" to keys)))
        assertEquals(emptyList<Any>(), call("allAdInfo"))
        // A removed key can no longer be shown.
        assertEquals(-4, show(keys[0]))
    }

    @Test
    fun aClickOnAPreloadedAdMarksTheReturnToTheApp() {
        preload("inter")
        // A click on an ad that was loaded but never shown still sets the flag.
        api.getAdList().single().ad.click()
        assertTrue(FileUpApplication.interstitialShown)
    }
}
