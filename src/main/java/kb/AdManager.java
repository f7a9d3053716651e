/*
 * Holds one shared MediatorApiImp, created with the singleton; AdPlugin hands this same instance
 * to the "ad_mediator" channel, and full-ad listeners are added to it.
 */
package kb;

import mediator.api.AdShowListener;
import mediator.api.MediatorApiImp;

/**
 * Holds the app's ad mediator.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private final MediatorApiImp api = new MediatorApiImp();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public MediatorApiImp getApi() {
        return api;
    }

    public void setFullAdActionListener(AdShowListener listener) {
        api.addListener(listener);
    }
}
