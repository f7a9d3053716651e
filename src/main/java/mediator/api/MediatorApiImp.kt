/*
 * Wraps an AdManager behind MediatorApi. initialize stores the activity supplier and configures
 * the manager. loadAd turns a loader's listener callbacks into one suspended LoadResult and caches
 * each filled ad under a random UUID key. showAd takes that key back out, copies extras onto the
 * ad's request and suspends until the ad reports completion, sending start and end events to
 * registered listeners. adCache, adKeyMap and dismissCallbacks are shared by these paths, and
 * loadAd returns -1 until initialize has set adManager.
 */
package mediator.api

import android.app.Activity
import android.content.Context

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

import com.applovin.mediation.ads.MaxInterstitialAd

import ad.BaseAd
import ad.DestroyableAd
import ad.InterstitialAd
import ad.ManagedAd
import ad.OpenAd
import ad.RewardAd
import app.ad.AdType
import appcontext.AppContext
import core.AdConfig
import core.AdLoader
import core.AdManager
import core.AdRequest
import serializer.QueryEncoder
import log.Logger
import plugin.AdPluginConfig
import plugin.LoaderHolder
import result.LoadResult
import result.LoadedAd
import result.ShowResult
import service.ServiceLocator

@Suppress("unused")
class MediatorApiImp : MediatorApi {
    companion object {

    }

    /**
     * Stays null until initialize runs; while null, every loadAd call returns code -1.
     */
    private var adManager: AdManager? = null
    /**
     * Used by loadAd to pick the context for loader lookup; when unset, AppContext is used
     * instead.
     */
    private var lastResumeActivity: (() -> Activity)? = null

    /**
     * Filled in onLoaded and emptied by showAd, destroyAd and removeAd, so a key is present only
     * for loaded ads that have not yet been shown.
     */
    private val adCache = mutableMapOf<String, LoadedAd>()
    /**
     * Entries arrive only through getOrCreateLoader and leave through destroyAd.
     */
    private val adLoaderMap = mutableMapOf<String, LoaderHolder>()

    /**
     * Only interstitials register here; each entry is consumed once by the loader listener's
     * onAdDismissed.
     */
    private val dismissCallbacks = mutableMapOf<BaseAd, () -> Unit>()
    /**
     * Reverse of adCache, but it outlives the cache entry during a show so clicks can still report
     * the key; it is cleared on dismiss or by destroyAd.
     */
    private val adKeyMap = mutableMapOf<BaseAd, String>()


    private val listeners = mutableListOf<AdShowListener>()

    /**
     * Returns a copy, so later cache changes do not alter the returned list.
     */
    override fun getAdList(): List<LoadedAd> {
        return adCache.values.toList()
    }


    /**
     * The removeNativeView flag does not change what is released.
     */
    @Synchronized
    override fun releaseAds(adKeyList: List<String>, removeNativeView: Boolean) {
        adKeyList.forEach {
            destroyAd(it)
        }
    }

    override fun initialize(
        context: Context,
        configUrl: String,
        isAppForeground: Boolean,
        lastResumeActivity: () -> Activity
    ) {
        Logger.d("MediatorPluginApiImp", "initialize context: $context")
        try {
            Logger.d("MediatorPluginApiImp", "initialize start")
            this.lastResumeActivity = lastResumeActivity

            val pluginConfig = AdPluginConfig(context, lastResumeActivity, isAppForeground)

            adManager = ServiceLocator.get(AdManager::class.java)
            val config = AdConfig.Builder()
                .pluginConfig(pluginConfig)
                .foreground(isAppForeground)
                .configUrl(configUrl)
                .refreshInterval(3600)
                .build()
            adManager?.init(config)

            Logger.d("MediatorPluginApiImp", "initialize adManager: $adManager")

            // Start the plugin shortly after the ad manager has been set up
            GlobalScope.launch(Dispatchers.Main) {
                // This runs on the main thread after initialize has returned, so an exception
                // thrown here is not caught by the surrounding try.
                delay(500)
                pluginConfig.start()
            }

            Logger.d("MediatorPluginApiImp", "initialize finish")
        } catch (e: java.lang.Exception) {
            // Failures are only printed, so adManager may remain null and later loads then return
            // -1.
            e.printStackTrace()
        }


    }


    override suspend fun loadAd(
        placementId: String,
        format: String,
        placementData: Map<*, *>?,
        callback: LoadCallback
    ): LoadResult {
        // Each entry becomes a string extra via toString, so a null value becomes "null"; for
        // example {"level": 3} adds level → "3".
        val adRequestBuilder = AdRequest.Builder()
        if (placementData != null) {
            for (dataEntry in placementData) {
                val key = dataEntry.key.toString()
                val value = dataEntry.value.toString()
                adRequestBuilder.addExtra(key, value)
            }
        }

        val adRequest = adRequestBuilder.build()
        val loader = adManager?.getLoader(
            lastResumeActivity?.invoke()
                ?: AppContext.getContext(), placementId
        )
            ?: return LoadResult(-1, "can't find placementId = $placementId")
        // Suspends until onLoaded or onLoadFailed fires; responseOK stops a second callback from
        // resuming twice, and cancelling the coroutine does not stop the load.
        return suspendCancellableCoroutine {
            var responseOK = false
            loader.setListener(object : AdLoader.Listener {
                override fun onAdClicked(ad: BaseAd?) {
                    // An ad with no recorded key is reported with an empty key.
                    val adKey = adKeyMap[ad]
                    callback.onAdClicked(adKey ?: "")
                }

                // Resumes a pending interstitial showAd through its stored callback, then drops
                // the reverse mapping.
                override fun onAdDismissed(ad: BaseAd?, completed: Boolean) {
                    dismissCallbacks.remove(ad)?.let {
                        it()
                    }
                    adKeyMap.remove(ad)
                }


                override fun onLoadFailed(
                    code: Int,
                    msg: String?
                ) {
                    if (!responseOK && it.isActive) {
                        responseOK = true
                        it.resume(LoadResult(code, msg))
                    }

                }

                // Codes: 1 with a new cached key, -2 when the loader has no ad, -3 when a Max
                // interstitial is not ready; in the -3 case nothing is cached.
                override fun onLoaded() {
                    val ad = loader.getAd()

                    val loadResult: LoadResult = ad?.let {
                        val nativeAd = it.getNativeAd()
                        if (nativeAd is MaxInterstitialAd && !nativeAd.isReady) {
                            LoadResult(-3, "ad Not Ready")
                        } else {
                            val adKey = UUID.randomUUID().toString()
                            val loadedAd = LoadedAd(adKey, placementId, it, System.currentTimeMillis())
                            adCache[adKey] = loadedAd
                            adKeyMap[it] = adKey
                            LoadResult(1, "", loadedAd)
                        }
                    } ?: LoadResult(-2, "not fill")
                    // Outside the let block, "it" refers to the continuation again, not the ad.
                    if (!responseOK && it.isActive) {
                        responseOK = true
                        it.resume(loadResult)
                    }
                }

            })

            // The listener is installed before load so that no early callback is lost.
            loader.load(adRequest)
        }

    }

    override suspend fun showAd(
        activity: Activity,
        adKey: String,
        placementExt: Map<*, *>?
    ): ShowResult {
        // Removing before showing makes each key single-use; a second showAd with the same key
        // returns -4.
        val loadedAd = adCache.remove(adKey) ?: return ShowResult(-4, "ad is null")
        val ad = loadedAd.getAd()

        // Null values are skipped, strings are stored as is and other values are stored as JSON,
        // for example 5 → "5" and listOf("a") → ["a"]; entries are dropped silently if the ad has
        // no request or extras.
        if (!placementExt.isNullOrEmpty()) {
            for (entry in placementExt) {
                val key = entry.key
                val value = entry.value
                val isStr = value is String

                if (isStr || value != null) {
                    val request = ad.getRequest() ?: continue
                    val extras = request.getExtras() ?: continue
                    val result = if (isStr) "$value" else QueryEncoder.gson.toJson(value)
                    extras[key?.toString()] = result
                }
            }
        }

        // Completion arrives through the loader listener's onAdDismissed, which calls the callback
        // stored below.
        if (ad is InterstitialAd) {
            return suspendCancellableCoroutine<ShowResult> {
                var responseOK = false
                dismissCallbacks[ad] = {
                    if (it.isActive && !responseOK) {
                        it.resume(ShowResult(1, ""))
                        responseOK = true
                        dispatchAdEnd(AdType.INTERSTITIAL)
                    }
                }
                try {
                    // Start is sent before showing; on an exception end is sent with code -5, so
                    // listeners see at most one end for each start.
                    dispatchAdStart(AdType.INTERSTITIAL)
                    ad.showAd(activity)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    dismissCallbacks.remove(ad)
                    if (it.isActive && !responseOK) {
                        responseOK = true
                        dispatchAdEnd(AdType.INTERSTITIAL)
                        it.resume(ShowResult(-5, e::class.java.name + " " + e.message))
                    }
                }
            }
        }

        // Completion comes from the callback passed to show; an exception yields -5.
        if (ad is OpenAd) {
            return suspendCancellableCoroutine<ShowResult> {
                var responseOK = false
                try {
                    dispatchAdStart(AdType.OPEN_AD)
                    ad.show(activity, {
                        if (it.isActive && !responseOK) {
                            responseOK = true
                            it.resume(ShowResult(1, ""))
                            dispatchAdEnd(AdType.OPEN_AD)
                        }
                    })
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    if (it.isActive && !responseOK) {
                        responseOK = true
                        dispatchAdEnd(AdType.OPEN_AD)
                        it.resume(ShowResult(-5, e::class.java.name + " " + e.message))
                    }
                }


            }
        }

        // The show callback's flag maps to 1 on success and -7 otherwise.
        if (ad is RewardAd) {
            return suspendCancellableCoroutine<ShowResult> {
                var responseOK = false
                try {
                    dispatchAdStart(AdType.REWARD)
                    ad.show(activity) { success ->
                        if (it.isActive && !responseOK) {
                            responseOK = true
                            dispatchAdEnd(AdType.REWARD)
                            it.resume(ShowResult(if (success) 1 else -7, ""))
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    if (it.isActive && !responseOK) {
                        responseOK = true
                        dispatchAdEnd(AdType.REWARD)
                        it.resume(ShowResult(-5, e::class.java.name + " " + e.message))
                    }
                }
            }
        }


        // The ad has already left adCache, so an unsupported type also disappears from getAdList.
        return ShowResult(-6, "no support")

    }

    /**
     * Listeners are called in insertion order on the caller's thread.
     */
    fun dispatchAdEnd(type: AdType) {
        listeners.forEach { it.onAdEnd(type) }
    }

    fun dispatchAdStart(type: AdType) {
        listeners.forEach { it.onAdStart(type) }
    }

    /**
     * Prefers the cached ad over the loader's ad; for an unknown key both are null, and null fails
     * both type checks, so the method returns early without touching adKeyMap.
     */
    fun destroyAd(adKey: String) {
        val loadedAd = adCache.remove(adKey)
        val loaderHolder = adLoaderMap.remove(adKey)
        val ad = loadedAd?.getAd() ?: loaderHolder?.getAd()
        if (loaderHolder != null) {
            loaderHolder.destroy()
        }

        // Managed ads need no explicit destroy; other unknown ads keep their key mapping
        if (ad !is ManagedAd) {
            if (ad !is DestroyableAd) {
                return
            }
            ad.destroy()
        }

        adKeyMap.remove(ad)
    }

    /**
     * Drops the cache entry without destroying the ad or clearing adKeyMap.
     */
    fun removeAd(adKey: String): LoadedAd? {
        return adCache.remove(adKey)
    }

    /**
     * defaultValue runs only when the key has no holder yet.
     */
    fun getOrCreateLoader(adKey: String, defaultValue: () -> LoaderHolder): LoaderHolder {
        return adLoaderMap.getOrPut(adKey, defaultValue)
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    fun addListener(listener: AdShowListener) {
        listeners.add(listener)
    }


}
