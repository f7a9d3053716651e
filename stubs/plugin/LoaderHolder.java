/* Stand-in for the ad mediation SDK (not rebuilt): a loader kept for an ad key, with its ad. */
package plugin;

import ad.BaseAd;

public interface LoaderHolder {
    BaseAd getAd();

    void destroy();
}
