package mediator.api

/**
 * Told of clicks on an ad that was loaded with it.
 */
interface LoadCallback {
    fun onAdClicked(adKey: String)
}
