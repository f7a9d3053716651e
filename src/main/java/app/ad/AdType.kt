/*
 * Lists the ad formats and gives each a lowercase name, using the root locale so the result does
 * not depend on the device language.
 */
package app.ad

import java.util.Locale

enum class AdType {
    NATIVE, BANNER, REWARD, INTERSTITIAL, OPEN_AD;

    fun lowerName(): String {
        return name.lowercase(Locale.ROOT)
    }

    companion object {
        @JvmStatic
        fun all(): Array<AdType> {
            return arrayOf(
                NATIVE,
                BANNER,
                REWARD,
                INTERSTITIAL,
                OPEN_AD
            )
        }
    }
}
