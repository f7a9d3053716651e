/*
 * Supplies a Reply that ignores every result; CastPlugin passes it with its status messages, and
 * one shared INSTANCE serves every plugin.
 */
package app.plugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import messaging.CastBridge;

final class CastCallbackFactory extends Lambda<CastBridge.Notifier.Reply<Void>>
        implements Function0<CastBridge.Notifier.Reply<Void>> {

    static final CastCallbackFactory INSTANCE = new CastCallbackFactory();

    private CastCallbackFactory() {
        super(0);
    }

    @Override
    public final CastBridge.Notifier.Reply<Void> invoke() {
        return CastCallbackFactory::onResult;
    }

    private static void onResult(Void unused) { }
}
