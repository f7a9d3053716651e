package mediator.api

import android.app.Activity
import android.content.Context
import result.LoadResult
import result.LoadedAd
import result.ShowResult

/**
 * The ad mediator: loads ads of the configured placements, keeps them under ad keys and shows them.
 */
interface MediatorApi {
    fun getAdList(): List<LoadedAd>

    fun releaseAds(adKeyList: List<String>, removeNativeView: Boolean)

    fun initialize(context: Context, configUrl: String, isAppForeground: Boolean, lastResumeActivity: () -> Activity)

    suspend fun loadAd(placementId: String, format: String, placementData: Map<*, *>?, callback: LoadCallback): LoadResult

    suspend fun showAd(activity: Activity, adKey: String, placementExt: Map<*, *>?): ShowResult
}
