package mediator.util

import result.LoadResult
import result.LoadedAd
import result.ShowResult

/**
 * The results as the maps that the "ad_mediator" channel answers to Dart.
 */
object MapConverter {
    fun toMap(result: LoadResult): Map<String, Any?> =
        mapOf("code" to result.code, "msg" to result.msg, "adKey" to result.ad?.adKey)

    fun toMap(result: ShowResult): Map<String, Any?> = mapOf("code" to result.code, "msg" to result.msg)

    fun toMap(ad: LoadedAd): Map<String, Any?> =
        mapOf("adKey" to ad.adKey, "placementId" to ad.placementId, "loadTime" to ad.loadTime)
}
