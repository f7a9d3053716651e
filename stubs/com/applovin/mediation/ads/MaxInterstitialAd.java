/* Stand-in for AppLovin MAX's interstitial (not rebuilt): the network ad under a filled test ad, always ready. */
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
    public boolean isReady() {
        return true;
    }
}
