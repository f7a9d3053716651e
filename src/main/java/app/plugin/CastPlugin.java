/*
 * Keeps an engine informed of screen-cast state and lets it open the player. Engine attach makes
 * this object the CastChannel handler and creates the Notifier used for status messages. Activity
 * attach gets a CastContext for that activity, registers the connect, player-status and
 * play-destroy listeners, then either loads the "dynamic_castscreen" feature or sends the current
 * connection state. Activity detach removes the same three listeners from that castContext.
 */
package app.plugin;

import android.app.Activity;

import com.dravovio.app.ui.PlayerActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import casting.CastConnectListener;
import casting.CastContext;
import casting.CastPlayDestroyListener;
import castmodel.CastDevice;
import dynamic.DynamicFeatures;
import messaging.CastBridge;
import messaging.CastChannel;
import launch.PlayerLaunchParam;
import screencast.CastContextProvider;

public final class CastPlugin implements FlutterPlugin, CastBridge.Handler, ActivityAware {

    public Activity activity;

    /**
     * Null while no engine is attached; every listener checks it, so status changes in that time
     * are dropped.
     */
    public CastBridge.Notifier channel;

    public CastContext castContext;

    /**
     * Set only for a DynamicCastContext; onDetachedFromActivity then loads the dynamic feature
     * again.
     */
    public boolean usesDynamicContext;

    /**
     * 重新获取投屏上下文
     */
    public final Lazy castContextRefreshLazy = LazyKt.lazy(new CastContextSupplier());

    public final Lazy castStatusLazy = LazyKt.lazy(CastCallbackFactory.INSTANCE);
    /**
     * 投屏连接监听
     */
    public final CastConnectListener connectListener = new CastConnectListener() {
        // Both connect callbacks ignore the device and send only a connected flag with the no-op
        // status reply.
        @Override
        public void onDisconnected(CastDevice castDevice) {
            if (channel != null) {
                channel.sendCastStatus(false, getStatusCallbackValue());
            }
        }

        @Override
        public void onConnected(CastDevice castDevice) {
            if (channel != null) {
                channel.sendCastStatus(true, getStatusCallbackValue());
            }
        }
    };

    /**
     * 暂停/播放状态监听
     */
    public final CastStatusListener playerStatusListener = new CastStatusListener();
    /**
     * 监听投屏销毁操作
     */
    public final CastPlayDestroyListener playDestroyListener = new CastPlayDestroyListener() {
        @Override
        public void onPlayDestroy() {
            // A destroyed cast playback is reported the same way as a disconnect.
            if (channel != null) {
                channel.sendCastStatus(false, getStatusCallbackValue());
            }
        }
    };

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        CastChannel.setHandler(binding.getBinaryMessenger(), this);
        channel = new CastBridge.Notifier(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        CastChannel.setHandler(binding.getBinaryMessenger(), null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
        // Each activity attach fetches a new context, and the listeners go on this instance, which
        // detach later uses.
        this.castContext = CastContextProvider.INSTANCE.getCastContext(binding.getActivity());
        this.castContext.addOnCastConnectListener(connectListener);
        this.castContext.addOnCastPlayerStatusListener(playerStatusListener);
        this.castContext.addOnCastPlayDestroyListener(playDestroyListener);
        // For a dynamic context no state is sent here; once the feature loads, the callback from
        // getCastContextRefresh fetches the context again for the current activity.
        if (castContext instanceof CastContextProvider.DynamicCastContext) {
            usesDynamicContext = true;
            DynamicFeatures.manager
                    .load(binding.getActivity(), "dynamic_castscreen")
                    .onLoaded(getCastContextRefresh());
        } else if (channel != null) {
            CastContext cast = this.castContext;
            // Otherwise the state is sent at once: false when the context is null or has no
            // connected device.
            channel.sendCastStatus(cast != null && cast.isConnectedDevice(), getStatusCallbackValue());
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() { }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) { }

    @Override
    public void onDetachedFromActivity() {
        castContext.removeOnCastConnectListener(connectListener);
        castContext.removeOnCastPlayerStatusListener(playerStatusListener);
        castContext.removeOnCastPlayDestroyListener(playDestroyListener);
        if (usesDynamicContext) {
            DynamicFeatures.manager
                    .load(activity, "dynamic_castscreen")
                    .onLoaded(getCastContextRefresh());
        }
        // Cleared last; after this, openPlayer returns early and CastContextInitializer skips the
        // fetch.
        this.activity = null;
    }

    @Override
    public void openPlayer() {
        if (activity == null) {
            return;
        }
        PlayerActivity.Companion.start(activity, new PlayerLaunchParam(1));
    }

    public final Function0<Unit> getCastContextRefresh() {
        return (Function0<Unit>) this.castContextRefreshLazy.getValue();
    }

    public final CastBridge.Notifier.Reply<Void> getStatusCallbackValue() {
        return (CastBridge.Notifier.Reply<Void>) castStatusLazy.getValue();
    }

    private final class CastContextSupplier extends Lambda<Function0<? extends Unit>>
            implements Function0<Function0<? extends Unit>> {

        CastContextSupplier() {
            super(0);
        }

        /**
         * Returns a new CastContextInitializer bound to this plugin on every call.
         */
        @Override
        public Function0<Unit> invoke() {
            return new CastContextInitializer(CastPlugin.this);
        }
    }
}
