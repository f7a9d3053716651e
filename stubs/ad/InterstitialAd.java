/*
 * Stand-in for the ad mediation SDK (not rebuilt): an interstitial over a (ready) MAX ad. Showing
 * it ends at once: the loader's listener hears it dismissed, completed. Destroyed, it reports
 * nothing more.
 */
package ad;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;

import core.AdLoader;
import core.AdRequest;

public class InterstitialAd extends BaseAd implements DestroyableAd {
    private final MaxInterstitialAd maxAd = new MaxInterstitialAd();

    public InterstitialAd(AdLoader.Listener listener, AdRequest request) {
        super(listener, request);
    }

    @Override
    public Object getNativeAd() {
        return maxAd;
    }

    public void showAd(Activity activity) {
        listener.onAdDismissed(this, true);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
