/*
 * Stand-in for the screen-cast module's entry (a device, not rebuilt): before the feature
 * "dynamic_castscreen" is loaded it hands out a placeholder DynamicCastContext; once loaded, the
 * module's one CastContext, which an uninstalled feature drops.
 */
package screencast;

import android.content.Context;

import casting.CastContext;
import dynamic.DynamicFeatures;

public final class CastContextProvider {
    public static final CastContextProvider INSTANCE = new CastContextProvider();
    public static final String FEATURE = "dynamic_castscreen";

    private CastContext loaded;

    public synchronized CastContext getCastContext(Context context) {
        if (!DynamicFeatures.manager.isLoaded(FEATURE)) {
            loaded = null;
            return new DynamicCastContext();
        }
        if (loaded == null) {
            loaded = new CastContext();
        }
        return loaded;
    }

    /** The placeholder context of a feature that is not loaded yet: no device ever connects. */
    public static final class DynamicCastContext extends CastContext {
    }
}
