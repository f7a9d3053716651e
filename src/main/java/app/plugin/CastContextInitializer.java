/*
 * Callback that refreshes the plugin's castContext from CastContextProvider for the plugin's
 * current activity, does nothing when no activity is attached, and then returns Unit.INSTANCE.
 */
package app.plugin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import screencast.CastContextProvider;

final class CastContextInitializer extends Lambda implements Function0 {

    private final CastPlugin castPlugin;

    CastContextInitializer(CastPlugin castPlugin) {
        super(0);
        this.castPlugin = castPlugin;
    }

    @Override
    public Object invoke() {
        initCastContext();
        return Unit.INSTANCE;
    }

    private void initCastContext() {
        if (castPlugin.activity != null) {
            castPlugin.castContext = CastContextProvider.INSTANCE.getCastContext(castPlugin.activity);
        }
    }
}
