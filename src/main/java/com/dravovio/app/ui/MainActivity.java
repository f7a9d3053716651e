/*
 * The main Flutter host activity runs on a cached engine kept by FileUpApplication and bridges
 * Flutter-side events to native features. onCreate detaches a lingering FlutterView, applies a
 * compatibility hook on API 28 and 29, and sets up the app module, window and system bars. It also
 * starts the player for a cast intent, then registers with EventBusPlugin for the event names that
 * onEvent dispatches to status-bar, update and toast handling. getCachedEngineId rebuilds the
 * engine through reCreateEngine when the cached one is gone. onNewIntent records notification and
 * link openings, and AppUpdater is driven from onCreate, onResume and onActivityResult.
 */
package com.dravovio.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import api.EventApi;
import api.RouteApi;

import de.EngineHolder;

import cache.EngineCache;

import com.dravovio.app.FileUpApplication;

import compat.ApiCompat;

import core.Analytics;

import display.SystemBarUtil;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.platform.PlatformViewsController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

import launch.PlayerLaunchParam;

import log.Logger;

import module.AppModule;

import service.ServiceLocator;

import okhttp3.internal.Util;

import app.plugin.ChannelOnePlugin;
import app.plugin.ChannelTwoPlugin;
import app.plugin.EventBusPlugin;

import update.AppUpdater;

import widget.ToastUtil;

public final class MainActivity extends FlutterFragmentActivity implements EventBusPlugin.EventListener {
    public static final class MainActivityCompanion {
    }
    public static final MainActivityCompanion Companion = new MainActivityCompanion();
    
    // Detaches the FlutterView still held by the engine's PlatformViewsController.
    private final void detachPlatformView() {
        // Reflection reads a private field of PlatformViewsController by name. Any failure,
        // including the field not being found or a failed cast, is caught and logged, so onCreate
        // carries on.
        try {
            PlatformViewsController controller = FileUpApplication.Companion.getEngine().getFlutterEngine().getPlatformViewsController();
            Field field = PlatformViewsController.class.getDeclaredField("d");
            field.setAccessible(true);
            FlutterView flutterView = (FlutterView) field.get(controller);

            // A null field means no view is held, so there is nothing to detach.
            if (flutterView == null) return;
            flutterView.detachFromFlutterEngine();
        }
        catch (Exception e) {
            Logger.error("detachPlatformView", "MainActivity onCreate PlatformViewsController try to detach fail !!!!", e);
        }
    }
    
    private final void reCreateEngine() {
        // Builds a fresh EngineHolder named "main" with the two channel plugins and stores it as
        // the new holder. getCachedEngineId then prefers it over the original holder.
        Analytics.event("bug_report").put("MainEngine", "re_create").report();
        EngineHolder holder = new EngineHolder(FileUpApplication.Companion.getApplication(), "main", com.ryanheise.audioservice.AudioServicePlugin.getFlutterEngineId());
        holder.getFlutterEngine().getPlugins().add(new ChannelOnePlugin());
        holder.getFlutterEngine().getPlugins().add(new ChannelTwoPlugin());
        FileUpApplication.Companion.setCachedEngine(holder);
    }
    
    // Re-creates the main engine when it is missing from the cache.
    @Override
    public String getCachedEngineId() {
        EngineCache cache = EngineCache.getInstance();
        // Only the original holder's id is checked against the cache. For example, if the cache
        // has lost that id, reCreateEngine stores a new holder and its id is returned.
        // Otherwise, if no new holder was ever set, the original id is returned.
        if (cache.get(FileUpApplication.Companion.getEngine().getEngineId()) == null) {
            this.reCreateEngine();
        }
        // Once a new holder exists, its id is returned on every later call, even when the
        // original engine is still cached.
        EngineHolder newHolder = FileUpApplication.Companion.getCachedEngine();
        String engineId = newHolder == null ? null : newHolder.getEngineId();
        if (engineId == null) {
            engineId = FileUpApplication.Companion.getEngine().getEngineId();
        }
        return engineId;
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUpdater.INSTANCE.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the stale view is released before the activity sets up
        // its Flutter UI. beforeCreate likewise runs before super, and only on API 28 or 29.
        this.detachPlatformView();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt == Build.VERSION_CODES.P || sdkInt == Build.VERSION_CODES.Q) {
            ApiCompat.INSTANCE.beforeCreate(this, savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        ServiceLocator.get(AppModule.class).init();
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        SystemBarUtil.INSTANCE.setup(this);
        Logger.debug("MainActivity", "flag:" + Util.toHexString(this.getIntent().getFlags()));
        // A null saved state means a fresh creation rather than a restore, so a cast intent starts
        // PlayerActivity only once. Clearing the action stops the same intent from launching the
        // player again if it is read later.
        if (savedInstanceState == null && Objects.equals(this.getIntent().getAction(), "com.dravovio.app.cast.CastService.ACTION_CAST")) {
            PlayerActivity.Companion.start(this, new PlayerLaunchParam(1));
            this.getIntent().setAction("");
        }
        // Each registered name routes matching events from the Flutter side to onEvent below.
        EventBusPlugin.registry.addListener("warm_up_engine", this);
        EventBusPlugin.registry.addListener("is_hidden_status_bar", this);
        EventBusPlugin.registry.addListener("check_app_update", this);
        EventBusPlugin.registry.addListener("start_app_update", this);
        EventBusPlugin.registry.addListener("show_toast", this);
        AppUpdater.INSTANCE.init(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusPlugin.registry.removeListener("warm_up_engine", this);
        EventBusPlugin.registry.removeListener("is_hidden_status_bar", this);
        EventBusPlugin.registry.removeListener("check_app_update", this);
        EventBusPlugin.registry.removeListener("start_app_update", this);
        EventBusPlugin.registry.removeListener("show_toast", this);
    }
    
    @Override
    public void onEvent(EventApi.Event event) {
        // "warm_up_engine" matches none of the branches, so it leads to no action here.
        if (!Objects.equals(event.getName(), "warm_up_engine")) {
            boolean isStatusBarEvent = Objects.equals(event.getName(), "is_hidden_status_bar");
            Object isHidden = null;
            if (isStatusBarEvent) {
                Map<String, Object> map = event.getArgs();
                Object value = map == null ? null : map.get("is_hidden");
                // Only a real Boolean counts. Missing args, a missing key or a value such as the
                // string "true" all leave isHidden null, so the status bar is shown.
                if (value instanceof Boolean) {
                    isHidden = value;
                }
                if (Objects.equals(isHidden, Boolean.TRUE)) {
                    WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView()).hide(WindowInsetsCompat.Type.statusBars());
                } else {
                    WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView()).show(WindowInsetsCompat.Type.statusBars());
                }
            } else if (Objects.equals(event.getName(), "check_app_update")) {
                AppUpdater.INSTANCE.checkAppUpdate();
            } else if (Objects.equals(event.getName(), "start_app_update")) {
                AppUpdater.INSTANCE.startAppUpdate();
            } else if (Objects.equals(event.getName(), "show_toast")) {
                Map<String, Object> map = event.getArgs();
                Object value = map == null ? null : map.get("text");
                String text = value instanceof String ? (String) value : null;
                // Null or empty text shows no toast. Any other text is passed to ToastUtil.
                if (!(text == null || text.length() == 0)) {
                    ToastUtil.show(text);
                }
            }
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug("MainActivity", "intent.dataString = " + intent.getDataString());
        {
            String action = intent.getAction();
            // The two notification actions only report analytics. The cast action starts the
            // player and clears the action, just as onCreate does for a fresh launch.
            if (Objects.equals(action, "action_downloading_notification")) {
                Analytics.event("notification_action").put("act", "view").put("type", "downloading").report();
            } else if (Objects.equals(action, "action_download_finish_notification")) {
                Analytics.event("notification_action").put("act", "view").put("type", "download_finish").report();
            } else if (Objects.equals(action, "com.dravovio.app.cast.CastService.ACTION_CAST")) {
                PlayerActivity.Companion.start(this, new PlayerLaunchParam(1));
                intent.setAction("");
            } else {
                Objects.equals(action, RouteApi.RouteType.link.name());
            }
        }
        Logger.debug("MainActivity", "flag:" + Util.toHexString(intent.getFlags()));
        String dataString = intent.getDataString();
        // A non-empty data string marks the app as opened by link unless it contains
        // "from=notification". For example, a URI ending "?from=notification" leaves the flag
        // unchanged.
        boolean isEmpty = dataString == null || dataString.length() == 0;
        if (!isEmpty) {
            boolean notFromNotification = !dataString.contains("from=notification");
            if (notFromNotification) {
                FileUpApplication.Companion.setOpenedByLink(true);
            }
        }
        // The base class receives the intent only after the action and data string have been
        // handled.
        super.onNewIntent(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AppUpdater.INSTANCE.onResume();
    }
    
    @Override
    public boolean shouldDestroyEngineWithHost() {
        // Returning false keeps the cached engine alive after this activity is destroyed, which
        // lets getCachedEngineId reuse it for the next instance.
        return false;
    }
}
