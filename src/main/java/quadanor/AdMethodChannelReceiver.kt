/*
 * Bridges a Flutter method channel named "ad_mediator" to a MediatorPlugin, decoding each call's
 * argument map and replying through MethodChannel.Result. setupPlugin must run first: it registers
 * this object as the channel's handler and stores the plugin and a weak context. The activity
 * lifecycle callbacks keep a weak activity reference that initialize and showFullScreenAd read
 * later. Most ad calls run in MainScope coroutines and reply when they finish, and each call's
 * dispatch time is logged.
 */
package quadanor

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger
import mediator.api.AdHandler
import mediator.api.MediatorPlugin
import result.ShowResult
import mediator.util.MapConverter

class AdMethodChannelReceiver: MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Held weakly and cleared on detach, so a destroyed activity is not kept alive; readers must
     * handle null.
     */
    private var activityRef: WeakReference<Activity>? = null
    private val channelName = "ad_mediator"

    private var plugin: MediatorPlugin? = null
        private set
    private var contextRef: WeakReference<Context>? = null
        private set
    private var channel: MethodChannel? = null
        private set
    /**
     * One handler instance is reused for every preload and receives the messenger on each
     * setupPlugin call, even a null one.
     */
    private var adHandler = AdHandler()
        private set


    // 这个函数用于设置插件、方法通道和上下文
    fun setupPlugin(context: Context?, binaryMessenger: BinaryMessenger?, mediatorPlugin: MediatorPlugin?) {
        adHandler.setBinaryMessenger(binaryMessenger)

        // The channel is registered only when both plugin and messenger are present; otherwise the
        // old handler is unregistered, so passing nulls tears the bridge down.
        if (mediatorPlugin != null && binaryMessenger != null) {
            channel = MethodChannel(binaryMessenger, channelName).also {
                it.setMethodCallHandler(this)
            }
        } else {
            channel?.setMethodCallHandler(null)
            channel = null
        }

        if (context == null) {
            contextRef?.clear()
            contextRef = null
        } else {
            contextRef = WeakReference(context)
        }

        plugin = mediatorPlugin
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    override fun onDetachedFromActivity() {
        activityRef?.clear()
        activityRef = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activityRef?.clear()
        activityRef = null
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Becomes null when the arguments are missing or not a map, and each branch decides how to
        // answer that case.
        val arguments = call.arguments as? Map<String, Any?>
        val startTime = SystemClock.uptimeMillis()
        when(call.method) {
            "initialize" -> {
                val context = contextRef?.get()
                if (arguments == null || context == null) {
                    result.success(false)
                    return
                }
                val configUrl = arguments["configUrl"] as? String ?: ""
                // A missing or non-Boolean flag turns debug mode on.
                val isDebug = arguments["isDebug"] as? Boolean ?: true
                // The activity is passed as a lambda, so the plugin reads whichever activity is
                // attached when it needs one rather than the one at init time.
                plugin?.initialize(context, configUrl, isDebug) {
                    activityRef?.get()
                }
                // Replies true as soon as initialize is called, without waiting for the plugin to
                // finish.
                result.success(true)
            }

            "isReady" -> result.success(true)

            "preloadAd" -> {
                if (arguments == null || contextRef == null) {
                    result.success(null)
                    return
                }
                val placementId = arguments["placementId"] as? String ?: ""
                val format = arguments["format"] as? String ?: "unknown"
                val extMap = arguments["ext"] as? Map<*, *>
                // A thrown exception becomes a null reply rather than a channel error, so Dart
                // sees the same result as for missing arguments.
                MainScope().launch {
                    val preloadResult = try {
                        plugin?.preloadAd(placementId, format, extMap, adHandler)
                    } catch (e: Throwable) {
                        result.success(null)
                        return@launch
                    }
                    result.success(preloadResult?.let { MapConverter.toMap(it) })
                }
            }

            "showFullScreenAd" -> {
                MainScope().launch {
                    val activity = activityRef?.get()
                    // Argument check comes before the activity check, so a call with no arguments
                    // and no activity gets -8, not -9.
                    if (arguments == null) {
                        result.success(MapConverter.toMap(ShowResult(-8, "arg is null")))
                        return@launch
                    }
                    if (activity == null) {
                        result.success(MapConverter.toMap(ShowResult(-9, "activity is null")))
                        return@launch
                    }
                    val extMap = arguments["ext"] as? Map<*, *>
                    val showResult = plugin?.showFullScreenAd(
                        activity,
                        arguments["adKey"] as? String ?: "",
                        extMap
                    ) ?: ShowResult(-10, "plugin is null")
                    result.success(MapConverter.toMap(showResult))
                }
            }

            "allAdInfo" -> {
                MainScope().launch {
                    // Replies null, not an empty list, when no plugin is set.
                    result.success(plugin?.allAdInfo()?.map { MapConverter.toMap(it) })
                }
            }

            "removeAd" -> {
                if (arguments == null) {
                    result.success(false)
                    return
                }
                MainScope().launch {
                    // A missing key list becomes empty and the native-view flag defaults to true;
                    // the reply is true even when the plugin is null.
                    val adKeyList = arguments["ad_key_list"] as? List<*> ?: emptyList<Any>()
                    val isRemoveNativeView = arguments["is_remove_native_view"] as? Boolean ?: true
                    plugin?.removeAd(adKeyList, isRemoveNativeView)
                    result.success(true)
                }
            }

            else -> result.notImplemented()
        }
        // The cost covers only work done before returning; bodies launched in MainScope complete
        // later and are not counted.
        val endTime = SystemClock.uptimeMillis()

        Logger.i(
            "AndroidQuadaNorPlugin",
            "${call.method}, cost=${endTime - startTime}"
        )
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Restores the reference dropped in onDetachedFromActivityForConfigChanges once the
        // recreated activity attaches.
        activityRef = WeakReference(binding.activity)
    }
}
