/*
 * Sets up the process-wide state of a Flutter-based app: context wrapping and storage in
 * attachBaseContext, then the Flutter engine group, initializers, lifecycle trackers and event-bus
 * subscriptions in onCreate. A lazily built main engine is shared through the companion object and
 * handed to the audio service plugin on demand. Foreground and background changes reported by
 * AppStateMonitor post events on AppEventBus and decide whether an interstitial ad is shown on
 * return. Two bus events, "update_api_host" and "start_app_memory_watcher", drive deferred
 * initializers and a GC-triggered memory reporter.
 */
package com.dravovio.app

import al.RemoteConfig
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.multidex.MultiDex
import com.dravovio.app.init.ActivationInitializer
import com.dravovio.app.init.RemoteInitializer
import com.dravovio.app.init.StatisticsInitializer
import com.dravovio.app.ui.AdSplashActivity
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.tencent.mmkv.MMKV
import de.EngineHolder
import fe.LogReporter
import go.AppLifecycleDelegate
import ie.GcWatcher
import io.flutter.app.FlutterApplication
import io.flutter.embedding.engine.FlutterEngineGroup
import kb.AdManager
import app.media.GlobalEventBus
import kk.ActivityLifecycleAdapter
import kk.ActivityStack
import kk.AppStateMonitor
import kk.ContextHelper
import km.FlutterEngineProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ad.AdType
import le.AdPlugin
import le.AppEventBus
import mh.LogConfig
import mh.LogUtil
import vd.MemoryWatchConfig
import w8.ContextInitializer
import wd.FullAdActionListener
import ye.ClassLoaderHelper
import yf.EarlyInitializer
import zd.AppInitializer
import java.util.Locale

/**
 * Receives AppEventBus events through onEvent for the two keys it registers in onCreate.
 */
class FileUpApplication : FlutterApplication(), AppEventBus.EventListener {
    /**
     * Created in onCreate and passed to AdManager, so it must not be read before onCreate runs.
     */
    lateinit var fullAdActionListener: FullAdActionListener

    lateinit var engines: FlutterEngineGroup

    /**
     * Holds the time in milliseconds when the app last went to the background; -1 means no pending
     * background period, and showInterstitialIfNeeded resets it to -1 after each return.
     */
    private var lastBackgroundTime: Long = -1

    companion object {
        var instance: FileUpApplication? = null

        /**
         * Throws a NullPointerException if called before attachBaseContext has set instance.
         */
        @JvmStatic
        fun getApplication() = instance!!

        var cachedEngine: EngineHolder? = null

        /**
         * Suppresses the return interstitial for a single return only, because
         * showInterstitialIfNeeded resets it to false every time it runs.
         */
        var interstitialShown = false
        var activityResumed = false
        var openedByLink = false

        /**
         * Kotlin's default lazy is synchronized, so EngineFactory runs at most once, on the first
         * read of engine.
         */
        private val engineLazy: Lazy<EngineHolder> = lazy(EngineFactory)
        val engine: EngineHolder
            get() = engineLazy.value

        init {
            // The provider only reads engine when the plugin invokes it, so registering it here
            // does not build the engine.
            com.ryanheise.audioservice.AudioServicePlugin.flutterEngineProvider = FlutterEngineProvider {
                engine.getFlutterEngine()
            }
        }

        fun showInterstitialAd(adKey: String?) {
            // Null or empty ad keys are ignored.
            if (!adKey.isNullOrEmpty()) {
                AdSplashActivity.show(adKey)
            }
        }
    }

    /**
     * Forwards LogUtil output to LogReporter, mapping priorities 1 to 5 onto the Android levels
     * from VERBOSE to ERROR; any other priority is dropped but still becomes lastMessage.
     */
    class LogTree : LogConfig.Printer {
        var lastMessage: String? = null
        override fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            var msg = message
            if (t != null) {
                msg += " exception:" + t.toString()
            }
            //与上一条完全相同的日志不再重复记录
            if (lastMessage != null && lastMessage?.length == msg.length && lastMessage == msg) {
                return
            }
            when (priority) {
                1 -> LogReporter.log(Log.VERBOSE, tag, msg)
                2 -> LogReporter.log(Log.DEBUG, tag, msg)
                3 -> LogReporter.log(Log.INFO, tag, msg)
                4 -> LogReporter.log(Log.WARN, tag, msg)
                5 -> LogReporter.log(Log.ERROR, tag, msg)
            }
            lastMessage = msg
            if (t != null) {
                LogReporter.logException(t)
            }
        }
    }

    //首次使用时创建主engine
    private object EngineFactory : () -> EngineHolder {
        /**
         * Reads the audio service's engine id at creation time, so setFlutterEngineId in onCreate
         * must run before the first read of engine or the id is fixed without it.
         */
        override fun invoke(): EngineHolder {
            val eng = EngineHolder(
                getApplication(),
                "main",
                engineId = com.ryanheise.audioservice.AudioServicePlugin.getFlutterEngineId()
            )
            // Every use of the main engine gets the ad plugin, since this is the only place the
            // engine is built.
            eng.getFlutterEngine().plugins.add(AdPlugin())
            return eng

        }

    }


    /**
     * Keeps ActivityStack in step with the activity lifecycle: activities are added on create and
     * removed on destroy, and the current activity is set on resume and cleared on pause.
     */
    class ActivityLifecycleTracker : ActivityLifecycleAdapter() {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ActivityStack.getInstance().add(activity)
            LogUtil.info(activity.javaClass.simpleName, "onCreate")
        }

        override fun onActivityStarted(activity: Activity) {
            LogUtil.info(activity.javaClass.simpleName, "onStart")
        }

        override fun onActivityResumed(activity: Activity) {
            LogUtil.info(activity.javaClass.simpleName, "onResume")
            ActivityStack.getInstance().setCurrentActivity(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            LogUtil.info(activity.javaClass.simpleName, "onPause")
            ActivityStack.getInstance().setCurrentActivity(null)
        }

        override fun onActivityStopped(activity: Activity) {
            LogUtil.info(activity.javaClass.simpleName, "onStop")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            LogUtil.info(activity.javaClass.simpleName, "onSaveInstanceState")
        }

        override fun onActivityDestroyed(activity: Activity) {
            LogUtil.info(activity.javaClass.simpleName, "onDestroy")
            ActivityStack.getInstance().remove(activity)
        }
    }

    /**
     * EarlyInitializer runs before super so it sees the raw base context; the wrapped context is
     * what the rest of the app receives.
     */
    override fun attachBaseContext(base: Context) {
        EarlyInitializer.init(this, false)
        val wrapperContext = ContextHelper.wrap(base)
        super.attachBaseContext(wrapperContext)
        // Runs after super.attachBaseContext because the application context is only usable once
        // the base context is attached.
        MMKV.initialize(this)
        MultiDex.install(this)

        ContextInitializer.init(wrapperContext)
        // Set here rather than in onCreate so getApplication and engine work during the rest of
        // startup.
        instance = this

        AppLifecycleDelegate.getInstance().attachBaseContext(base)
        android.support.multidex.MultiDex.install(this)
    }

    /**
     * Fills a new MemoryInfo on every call, so each call reads current values.
     */
    fun readMemoryInfo(): ActivityManager.MemoryInfo {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    /**
     * ContextHelper is updated before super so the wrapped context reflects the new configuration
     * before other components receive it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        LogUtil.info("FileUpApplication", "onConfigurationChanged $newConfig")
        ContextHelper.onConfigurationChanged(this, newConfig)
        super.onConfigurationChanged(newConfig)
        AppLifecycleDelegate.getInstance().onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dravovio/app/FileUpApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate()
        engines = FlutterEngineGroup(this)
        // Must precede any first read of engine, because EngineFactory reads this id.
        com.ryanheise.audioservice.AudioServicePlugin.setFlutterEngineId("main_null_null")
        AppInitializer.init()
        initAppBackListener()
        initActivityTracker()
        ClassLoaderHelper.init(classLoader)
        fullAdActionListener = FullAdActionListener()
        AdManager.getInstance().setFullAdActionListener(fullAdActionListener)

        // Both subscriptions are handled in onEvent; each post of a key repeats its work.
        AppEventBus.register("update_api_host", this)
        AppEventBus.register("start_app_memory_watcher", this)
        AppLifecycleDelegate.getInstance().onCreate()
    }


    override fun onLowMemory() {
        super.onLowMemory()
        AppLifecycleDelegate.getInstance().onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        AppLifecycleDelegate.getInstance().onTerminate()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLifecycleDelegate.getInstance().onTrimMemory(level)
    }


    /**
     * Every "update_api_host" event reruns all three initializers, and every
     * "start_app_memory_watcher" event adds another GC listener.
     */
    override fun onEvent(event: GlobalEventBus.GlobalEventBusEvent) {
        if (event.getEventKey() == "update_api_host") {
            StatisticsInitializer.init()
            ActivationInitializer.init()
            RemoteInitializer.init()
        } else if (event.getEventKey() == "start_app_memory_watcher") {
            initMemoryDispatcher()
        }

    }


    private fun initAppBackListener() {

        AppStateMonitor.getInstance().register(
            this,
            object : AppStateMonitor.Listener {
                // Keeps only one pending resume job, so quick front/back switches don't stack up.
                private var _job: Job? = null
                override fun onFront() {
                    _job?.cancel()
                    // The 100 ms delay lets onBack cancel the job if the app leaves again at once;
                    // in that case neither "app_resumed" is posted nor an ad considered.
                    _job = MainScope().launch(Dispatchers.Main) {
                        delay(100)
                        // Read after the delay, so an activity resume within those 100 ms is seen.
                        if (activityResumed) {
                            AppEventBus.post(
                                GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder()
                                    .setEventKey("skipTheBackgroundLockJudgment").build()
                            )
                        }

                        AppEventBus.post(
                            GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder()
                                .setEventKey("app_resumed").build()
                        )
                        showInterstitialIfNeeded()
                    }
                }

                override fun onBack() {

                    _job?.cancel()
                    AppEventBus.post(
                        GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder()
                            .setEventKey("app_paused")
                            .build()
                    )
                    // Marks the start of the background period that showInterstitialIfNeeded
                    // measures.
                    lastBackgroundTime = System.currentTimeMillis()

                    // Preloads the return interstitial while in the background so showAd can use
                    // it on return; the callback is empty.
                    AdPlugin.getAdHandler()?.preloadAd("app_back_interstitial", AdType.INTERSTITIAL.lowerName(), emptyMap()) {
                    }
                }
            })
    }

    private fun initActivityTracker() {
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }


    /**
     * MemoryWatchConfig is checked only when the event arrives; if disabled, no listener is added.
     */
    private fun initMemoryDispatcher() {
        if (MemoryWatchConfig.isEnabled()) {
            GcWatcher.addListener(object : GcWatcher.Listener {
                override fun onGC() {
                    val threshold = readMemoryInfo().threshold
                    val totalMem = readMemoryInfo().totalMem
                    val availMem = readMemoryInfo().availMem

                    // Divides by 1e6, so sizes are decimal megabytes: 2,000,000,000 bytes prints
                    // as "2000.00 MB".
                    val thresholdStr = String.format(Locale.CHINA, "%.2f MB", threshold * 1.0 / 1e6)
                    val totalStr = String.format(Locale.CHINA, "%.2f MB", totalMem * 1.0 / 1e6)
                    val availStr = String.format(Locale.CHINA, "%.2f MB", availMem * 1.0 / 1e6)
                    LogUtil.debug(
                        "GCWatcher",
                        "onCreate: threshold = $thresholdStr, total = $totalStr, availMem = $availStr"
                    )
                    // GC callbacks may arrive off the main thread, so the post is moved to Main;
                    // the map carries the raw byte counts.
                    MainScope().launch(Dispatchers.Main) {

                        AppEventBus.post(
                            GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder()
                                .setEventKey("app_memory_info").setData(
                                    mapOf(
                                        "totalMem" to totalMem,
                                        "availMem" to availMem,
                                        "threshold" to threshold,
                                    )
                                )
                                .build()
                        )
                    }
                }
            })
        }
    }

    /**
     * Shows the return interstitial when the app was in the background longer than the remote
     * "stay_time", which defaults to 10 seconds.
     */
    private fun showInterstitialIfNeeded() {

        //停留时间配置单位为秒
        val stayTime = RemoteConfig.getConfig("app_ad_control", "app_back_interstitial")
            .getInt("stay_time", 10) * 1000
        if (!interstitialShown) {

            // With stay_time 10, stayTime is 10000 ms; leaving at 1,000 ms and returning at 12,500
            // ms gives 11,500 > 10,000, so the ad is shown, while a -1 timestamp never qualifies.
            if (lastBackgroundTime > 0 && System.currentTimeMillis() - lastBackgroundTime > stayTime) {
                AdPlugin.getAdHandler()?.showAd("app_back_interstitial", AdType.INTERSTITIAL.lowerName()) {
                    showInterstitialAd(it)

                }
            }

        }

        // Both resets run whether or not an ad was shown, so each background period is judged only
        // once.
        lastBackgroundTime = -1
        interstitialShown = false
    }


}
