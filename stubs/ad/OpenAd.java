/* Stand-in for the ad mediation SDK (not rebuilt): an app-open ad; showing it ends at once. */
package ad;

import android.app.Activity;

import core.AdLoader;
import core.AdRequest;

public class OpenAd extends BaseAd implements ManagedAd {

    public OpenAd(AdLoader.Listener listener, AdRequest request) {
        super(listener, request);
    }

    public void show(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}
