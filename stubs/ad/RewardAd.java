/*
 * Stand-in for the ad mediation SDK (not rebuilt): a rewarded ad; showing it ends at once with
 * the reward earned. Destroyed, it reports nothing more.
 */
package ad;

import android.app.Activity;

import core.AdLoader;
import core.AdRequest;

public class RewardAd extends BaseAd implements DestroyableAd {

    public interface RewardCallback {
        void onClosed(boolean earned);
    }

    public RewardAd(AdLoader.Listener listener, AdRequest request) {
        super(listener, request);
    }

    public void show(Activity activity, RewardCallback callback) {
        callback.onClosed(true);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
