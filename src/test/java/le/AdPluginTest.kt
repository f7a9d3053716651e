package le

import android.app.Activity
import android.os.Looper
import app.media.FlutterAdManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kb.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdPluginTest {

    @Test
    fun servesTheAppMediatorAndLetsNativeCodeAskDart() {
        val app = RuntimeEnvironment.getApplication()
        val engine = FlutterEngine(app)
        engine.plugins.add(AdPlugin())
        val dart = engine.dartExecutor.dartEnd()

        // Native code asks Dart's FlutterAdManager and gets its answers.
        val asked = mutableListOf<Any?>()
        val answers = mutableListOf<Any?>()
        for ((method, answer) in listOf("preloadAd" to true, "getAdKey" to "key-7")) {
            BasicMessageChannel(dart, "fileup.pigeon.FlutterAdManager.$method", FlutterAdManager.getCodec())
                .setMessageHandler { message, reply -> asked += message; reply.reply(answer) }
        }
        AdPlugin.getAdHandler()!!.preloadAd("app_back_interstitial", "interstitial", mapOf("n" to 1)) { answers += it }
        AdPlugin.getAdHandler()!!.showAd("app_back_interstitial", "interstitial") { answers += it }
        assertEquals(
            listOf(listOf("app_back_interstitial", "interstitial", mapOf("n" to 1)), listOf("interstitial", "app_back_interstitial")),
            asked
        )
        assertEquals(listOf(true, "key-7"), answers)

        // Dart's "ad_mediator" calls reach kb.AdManager's mediator, with the engine's activity.
        val config = File(app.filesDir, "ad_config.json")
        config.writeText("""{"app_back_interstitial": "interstitial"}""")
        val channel = MethodChannel(dart, "ad_mediator")
        val replies = mutableListOf<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { replies += errorCode }
            override fun notImplemented() { replies += "not implemented" }
        }
        channel.invokeMethod("initialize", mapOf("configUrl" to config.path), result)
        channel.invokeMethod("preloadAd", mapOf("placementId" to "app_back_interstitial"), result)
        shadowOf(Looper.getMainLooper()).idle()
        val key = (replies[1] as Map<*, *>)["adKey"]
        assertTrue(AdManager.getInstance().api.getAdList().any { it.adKey == key })
        engine.plugins.attachToActivity(Robolectric.buildActivity(Activity::class.java).get())
        channel.invokeMethod("showFullScreenAd", mapOf("adKey" to key), result)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, (replies[2] as Map<*, *>)["code"])

        engine.destroy()
        assertNull(AdPlugin.getAdHandler())
    }
}
