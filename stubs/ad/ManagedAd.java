/* Stand-in for the ad mediation SDK (not rebuilt): an ad whose lifetime the SDK manages itself. */
package ad;

public interface ManagedAd {
}
