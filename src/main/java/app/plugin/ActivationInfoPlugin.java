/*
 * Connects activation data to an engine binding. Queries for channel, activation time and
 * activation code are answered from the ActivationService found through ServiceLocator, and
 * install reports are forwarded to InstallReporter. Referrers are parsed and pushed out through a
 * Notifier. Attach creates the Notifier and registers this object as channel handler and
 * activation listener; detach undoes all three, so a referrer arriving after detach is only
 * logged.
 */
package app.plugin;

import com.dravovio.app.init.ActivationInitializer;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import activation.ActivationService;
import install.InstallReporter;
import log.Logger;
import messaging.ActivationBridge;
import messaging.ActivationChannel;
import service.ServiceLocator;
import util.UrlUtils;

public final class ActivationInfoPlugin implements
        FlutterPlugin,
        ActivationInitializer.ActivationListener,
        ActivationBridge.Handler {

    /**
     * Null before attach and after detach, which is why onReferrer checks it before sending.
     */
    public ActivationBridge.Notifier bridge;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        bridge = new ActivationBridge.Notifier(binding.getBinaryMessenger());
        ActivationChannel.setHandler(binding.getBinaryMessenger(), this);
        // 添加激活监听
        ActivationInitializer.Companion.addListener(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        bridge = null;
        ActivationChannel.setHandler(binding.getBinaryMessenger(), null);
        // 移除激活监听
        ActivationInitializer.Companion.removeListener(this);
    }

    @Override
    public String getChannel() {
        return ServiceLocator.get(ActivationService.class).getChannel();
    }

    @Override
    public Long getActivationTime() {
        // Boxed from the primitive long of readActivationTime, so a returned value is never null.
        return readActivationTime();
    }

    public long readActivationTime() {
        return ServiceLocator.get(ActivationService.class).getTime();
    }

    @Override
    public String getActivationCode() {
        return ServiceLocator.get(ActivationService.class).getCode();
    }

    @Override
    public void onReferrer(String referrer) {
        Map<String, String> refer = UrlUtils.parseQuery(referrer, '&', '=', true, null);
        Logger.debug("ActivationInfoPlugin", "onReferrerReceived: " + refer);
        // If parsing yields null or no bridge is attached, the referrer is only logged and nothing
        // is sent.
        if (refer != null && bridge != null) {
            // 这里就不处理返回结果了
            bridge.sendReferrer(refer, ActivationInfoPlugin::ignoreResult);
        }
    }

    /**
     * Reply handler for sendReferrer that discards the result.
     */
    public static final void ignoreResult(Void unused) { }

    @Override
    public void reportInstall(String channel, String subChannel, String installInfo) {
        ServiceLocator.get(InstallReporter.class).reportInstall(channel, subChannel, installInfo);
    }
}
