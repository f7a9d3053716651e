/*
 * Attaching to an engine sets up the channel receiver with the shared mediator and stores a new
 * AdHandler in the companion. That handler is shared by all instances, so the engine attached last
 * wins. Detaching clears both the receiver and the handler. The activity callbacks are passed
 * straight to the receiver.
 */
package le

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kb.AdManager
import mediator.api.AdHandler
import mediator.api.MediatorPlugin
import quadanor.AdMethodChannelReceiver

/**
 * Serves the "ad_mediator" channel with the app's mediator and, while attached, lets native code
 * reach Dart's ad manager through getAdHandler().
 */
class AdPlugin : FlutterPlugin, ActivityAware {
    private val receiver = AdMethodChannelReceiver()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        receiver.setupPlugin(
            binding.applicationContext,
            binding.binaryMessenger,
            MediatorPlugin(AdManager.getInstance().api)
        )
        // The handler uses the same messenger as the channel, so its calls reach the Dart side of
        // the engine this plugin is attached to.
        handler = AdHandler().apply { setBinaryMessenger(binding.binaryMessenger) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        receiver.setupPlugin(null, null, null)
        handler = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = receiver.onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = receiver.onDetachedFromActivityForConfigChanges()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        receiver.onReattachedToActivityForConfigChanges(binding)

    override fun onDetachedFromActivity() = receiver.onDetachedFromActivity()

    companion object {
        // It lives in the companion, so getAdHandler answers null before any attach and after a
        // detach.
        private var handler: AdHandler? = null

        @JvmStatic
        fun getAdHandler(): AdHandler? = handler
    }
}
