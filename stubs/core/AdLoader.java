/*
 * Stand-in for the ad mediation SDK (not rebuilt): the loader of one placement. A load always
 * fills at once with a test ad of the placement's format and tells the listener; the ad reports
 * its clicks and dismissals to the same listener.
 */
package core;

import ad.BaseAd;
import ad.InterstitialAd;
import ad.OpenAd;
import ad.RewardAd;

public class AdLoader {

    public interface Listener {
        void onLoaded();

        void onLoadFailed(int code, String msg);

        void onAdClicked(BaseAd ad);

        void onAdDismissed(BaseAd ad, boolean completed);
    }

    private final String format;
    private Listener listener;
    private BaseAd ad;

    AdLoader(String format) {
        this.format = format;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load(AdRequest request) {
        switch (format) {
            case "interstitial":
                ad = new InterstitialAd(listener, request);
                break;
            case "open_ad":
                ad = new OpenAd(listener, request);
                break;
            case "reward":
                ad = new RewardAd(listener, request);
                break;
            default:
                ad = new BaseAd(listener, request);
        }
        listener.onLoaded();
    }

    public BaseAd getAd() {
        return ad;
    }
}
