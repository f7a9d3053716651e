/*
 * Stand-in for the screen-cast module's entry (a device, not rebuilt): before the feature
 * "dynamic_castscreen" is loaded it hands out a placeholder DynamicCastContext, which holds what is
 * registered on it for the module's one CastContext; once loaded, that context, which receives the
 * placeholder's listeners and which an uninstalled feature drops.
 */
package screencast;

import android.content.Context;

import casting.CastContext;
import dynamic.DynamicFeatures;

public final class CastContextProvider {
    public static final CastContextProvider INSTANCE = new CastContextProvider();
    public static final String FEATURE = "dynamic_castscreen";

    private CastContext loaded;
    private DynamicCastContext placeholder;

    public synchronized CastContext getCastContext(Context context) {
        if (!DynamicFeatures.manager.isLoaded(FEATURE)) {
            loaded = null;
            if (placeholder == null) {
                placeholder = new DynamicCastContext();
            }
            return placeholder;
        }
        if (loaded == null) {
            loaded = new CastContext();
            if (placeholder != null) {
                placeholder.handOverListeners(loaded);
                placeholder = null;
            }
        }
        return loaded;
    }

    /**
     * The placeholder context of a feature that is not loaded yet: no device connects to it, and its
     * listeners go to the module's context once the feature is loaded.
     */
    public static final class DynamicCastContext extends CastContext {
    }
}
