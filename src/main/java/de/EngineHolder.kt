/*
 * Each instance builds and wires one Flutter engine. The property initializer creates and starts
 * the engine from the application's engine group before init runs. Init then caches the engine,
 * adds the plugins and registers the setup APIs on its Dart executor. Each new instance points
 * AppEventBus at its own messenger, replacing the one before it.
 */
package de

import android.content.Context
import app.media.GlobalEventBusSetup
import app.media.LogApiImp
import app.media.LogApiSetup
import app.media.MediaMetaInfoPlugin
import app.media.ShortcutApiImp
import app.media.ShortcutApiSetup
import app.media.StatisticsApiImp
import app.media.StatisticsApiSetup
import app.media.SystemClockApiImp
import app.media.SystemClockSetup
import app.media.VideoMetaInfoPlugin
import app.plugin.ActivationInfoPlugin
import app.plugin.CastPlugin
import app.plugin.EventBusPlugin
import app.plugin.HttpClientPlugin
import app.plugin.LoginAuthPlugin
import cache.EngineCache
import com.dravovio.app.FileUpApplication
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import le.AppEventBus

/**
 * A Flutter engine made from the application's engine group to run the Dart entrypoint, kept in
 * EngineCache under engineId, with the app's plugins and setup APIs registered on it. Its messenger
 * becomes AppEventBus's way to Dart.
 */
class EngineHolder(context: Context, entrypoint: String, private val engineId: String) {
    /**
     * This runs before init, so the engine is already running the entrypoint when init caches it;
     * "flutter_assets" is the bundle path the entrypoint is looked up in.
     */
    private val engine: FlutterEngine = FileUpApplication.getApplication().engines
        .createAndRunEngine(context, DartExecutor.DartEntrypoint("flutter_assets", entrypoint))

    init {
        EngineCache.getInstance().put(engineId, engine)
        engine.plugins.add(EventBusPlugin())
        engine.plugins.add(ActivationInfoPlugin())
        engine.plugins.add(CastPlugin())
        engine.plugins.add(HttpClientPlugin())
        engine.plugins.add(LoginAuthPlugin())
        engine.plugins.add(MediaMetaInfoPlugin())
        engine.plugins.add(VideoMetaInfoPlugin())
        // dartExecutor is the engine's BinaryMessenger, and every setup registration below shares
        // it.
        val messenger = engine.dartExecutor
        LogApiSetup.register(messenger, LogApiImp())
        ShortcutApiSetup.register(messenger, ShortcutApiImp(context))
        StatisticsApiSetup.register(messenger, StatisticsApiImp())
        SystemClockSetup.register(messenger, SystemClockApiImp())
        GlobalEventBusSetup.register(messenger, AppEventBus.INSTANCE)
        // After this, native posts go to this engine's Dart side, so the most recently built
        // holder's engine receives them.
        AppEventBus.setMessenger(messenger)
    }

    fun getFlutterEngine(): FlutterEngine = engine

    fun getEngineId(): String = engineId
}
