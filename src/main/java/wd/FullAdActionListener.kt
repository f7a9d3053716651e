package wd

import app.ad.AdType
import com.dravovio.app.FileUpApplication
import mediator.api.AdShowListener

/**
 * A full-screen ad that shows marks the next return to the app, which then skips the back
 * interstitial once.
 */
class FullAdActionListener : AdShowListener {
    override fun onAdStart(type: AdType) {
        FileUpApplication.interstitialShown = true
    }

    override fun onAdEnd(type: AdType) {
        // Nothing to undo: the next return clears the mark.
    }
}
