package result;

import ad.BaseAd;

/**
 * A loaded ad kept under its ad key until it is shown or released.
 */
public class LoadedAd {
    private final String adKey;
    private final String placementId;
    private final BaseAd ad;
    private final long loadTime;

    public LoadedAd(String adKey, String placementId, BaseAd ad, long loadTime) {
        this.adKey = adKey;
        this.placementId = placementId;
        this.ad = ad;
        this.loadTime = loadTime;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getPlacementId() {
        return placementId;
    }

    public BaseAd getAd() {
        return ad;
    }

    public long getLoadTime() {
        return loadTime;
    }
}
