/* Stand-in for the ad mediation SDK (not rebuilt): an ad that its owner must destroy. */
package ad;

public interface DestroyableAd {
    void destroy();
}
