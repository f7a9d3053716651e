package mediator.api

import app.ad.AdType

/**
 * Told when a full-screen ad starts and ends showing.
 */
interface AdShowListener {
    fun onAdStart(type: AdType)

    fun onAdEnd(type: AdType)
}
