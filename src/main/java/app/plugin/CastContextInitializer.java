/*
 * Callback that refreshes the plugin's castContext from CastContextProvider for the plugin's
 * current activity, does nothing when no activity is attached, and then returns p_2.a.
 */
package app.plugin;

import screencast.CastContextProvider;
import so.p_2;

final class CastContextInitializer extends fp.n_2 implements ep.a_2 {

    private final CastPlugin castPlugin;

    CastContextInitializer(CastPlugin castPlugin) {
        super(0);
        this.castPlugin = castPlugin;
    }

    @Override
    public Object invoke() {
        initCastContext();
        return p_2.a;
    }

    private void initCastContext() {
        if (castPlugin.activity != null) {
            castPlugin.castContext = CastContextProvider.INSTANCE.getCastContext(castPlugin.activity);
        }
    }
}
