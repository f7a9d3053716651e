package mediator.api

import app.media.FlutterAdManager
import com.dravovio.app.FileUpApplication
import io.flutter.plugin.common.BinaryMessenger

/**
 * Native code's way to Dart's ad manager (preload an ad for a scene, ask which loaded ad a scene
 * shows), and the callback of the ads that Dart preloads.
 */
class AdHandler : LoadCallback {
    private var flutterAdManager: FlutterAdManager? = null

    fun setBinaryMessenger(binaryMessenger: BinaryMessenger?) {
        flutterAdManager = binaryMessenger?.let { FlutterAdManager(it) }
    }

    fun preloadAd(scene: String, type: String, ext: Map<String, Any>, callback: (Boolean?) -> Unit) {
        flutterAdManager?.preloadAd(scene, type, ext) { callback(it) }
    }

    /** Answers the ad key of the loaded ad that Dart picks for the scene, or null. */
    fun showAd(scene: String, type: String, callback: (String?) -> Unit) {
        flutterAdManager?.getAdKey(type, scene) { callback(it) }
    }

    override fun onAdClicked(adKey: String) {
        // A click leaves the app, so the return skips the back interstitial once.
        FileUpApplication.interstitialShown = true
    }
}
