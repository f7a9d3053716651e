package mediator.api

import android.app.Activity
import android.content.Context
import result.LoadResult
import result.LoadedAd
import result.ShowResult

/**
 * What the "ad_mediator" channel asks of the mediator, handed to its api.
 */
class MediatorPlugin(private val api: MediatorApi) {

    fun initialize(context: Context, configUrl: String, isDebug: Boolean, activity: () -> Activity?) {
        // The provider may answer null (no activity attached); the api then falls back to the
        // application context.
        @Suppress("UNCHECKED_CAST")
        api.initialize(context, configUrl, isDebug, activity as () -> Activity)
    }

    suspend fun preloadAd(placementId: String, format: String, ext: Map<*, *>?, callback: LoadCallback): LoadResult {
        return api.loadAd(placementId, format, ext, callback)
    }

    suspend fun showFullScreenAd(activity: Activity, adKey: String, ext: Map<*, *>?): ShowResult {
        return api.showAd(activity, adKey, ext)
    }

    fun allAdInfo(): List<LoadedAd> = api.getAdList()

    fun removeAd(adKeyList: List<*>, isRemoveNativeView: Boolean) {
        api.releaseAds(adKeyList.map { it.toString() }, isRemoveNativeView)
    }
}
