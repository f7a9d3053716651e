/*
 * Stand-in for the ad mediation SDK (not rebuilt): a filled test ad, with the request it was
 * loaded for. Formats without a class of their own (native, banner) are plain BaseAds. click() is
 * the user's tap, for test code: the loader's listener hears it.
 */
package ad;

import core.AdLoader;
import core.AdRequest;

public class BaseAd {
    protected AdLoader.Listener listener;
    private final AdRequest request;

    public BaseAd(AdLoader.Listener listener, AdRequest request) {
        this.listener = listener;
        this.request = request;
    }

    public Object getNativeAd() {
        return null;
    }

    public AdRequest getRequest() {
        return request;
    }

    public void click() {
        listener.onAdClicked(this);
    }
}
