/*
 * A full-screen video view built on BaseFullScreenVideoView that attaches a fixed set of
 * controller and view-model plugins to its IAssistPlay. registerPlugins first runs the base
 * registration and then removes a list of plugin keys. loadControllers adds the plugins for type
 * 0, and it runs both right after initPlayer and whenever the type changes. The two shorter
 * constructors fall through to the four-argument one, supplying style 0 and a new AssistPlay.
 */
package com.dravovio.app.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.savedstate.SavedStateRegistryOwner;

import com.dravovio.app.ui.video_controller.FullScreenController;
import com.dravovio.app.ui.video_controller.NotJoinController;
import com.dravovio.app.ui.video_controller.NotSaveController;
import com.dravovio.app.ui.video_controller.PlayerPluginVModel;
import com.dravovio.app.ui.video_controller.SubscribeController;
import com.dravovio.app.ui.video_controller.VideoResolutionVM;
import com.dravovio.ff.app.player.core.assist.AssistPlay;
import com.dravovio.ff.app.player.core.viewmodel.ADViewModel;
import com.dravovio.ff.app.player.core.viewmodel.ScreenShotViewModel;
import com.dravovio.ff.app.player.widget.BaseFullScreenVideoView;

import controls.LoadingPlugin;
import controls.SwitchPlugin;

import param.PlayerParam;

import playback.IAssistPlay;

import plugins.AdPlugin;
import plugins.SeekPreviewPlugin;

public final class FullScreenVideoView extends BaseFullScreenVideoView {
    public static final class FullScreenVideoCompanion {
    }
    public static final FullScreenVideoCompanion Companion = new FullScreenVideoCompanion() ;
    
    public FullScreenVideoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public FullScreenVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Every view created through this constructor, including from a layout, gets its own new
        // AssistPlay instance rather than a shared one.
        this(context, attributeSet, defStyleAttr, new AssistPlay(context, null, 0, 6, null));
    }
    public FullScreenVideoView(Context context, AttributeSet attributeSet, int defStyleAttr, IAssistPlay assistPlay) {
        super(context, attributeSet, defStyleAttr, assistPlay);
    }
    
    @Override
    public void onTypeChanged(int type) {
        // The base class handles the type change first, and only then are plugins for the new type
        // added. loadControllers only adds plugins, so switching away from type 0 removes nothing
        // that was attached earlier.
        super.onTypeChanged(type);
        loadControllers(type);
    }
    
    @Override
    public void initPlayer(SavedStateRegistryOwner savedStateRegistryOwner, PlayerParam playerParam) {
        super.initPlayer(savedStateRegistryOwner, playerParam);
        // Loads controllers for the type the AssistPlay reports once base initialization finishes,
        // so the plugin set matches the starting type without waiting for onTypeChanged.
        loadControllers(getAssistPlay().getType());
    }
    
    @Override
    public void registerPlugins() {
        super.registerPlugins();
        // Clears these keys after the base registration, so only the plugins loadControllers later
        // adds for type 0 are attached. The "gesture" key is removed here, and nothing in this
        // class adds it back.
        getAssistPlay().removePlugin("full");
        getAssistPlay().removePlugin(VideoResolutionVM.Companion.getKey());
        getAssistPlay().removePlugin("screenshot_vm");
        getAssistPlay().removePlugin("seek_preview");
        getAssistPlay().removePlugin("ad");
        getAssistPlay().removePlugin("ad_vm");
        getAssistPlay().removePlugin("switch");
        getAssistPlay().removePlugin("subscribe");
        getAssistPlay().removePlugin("not_join");
        getAssistPlay().removePlugin("not_save");
        getAssistPlay().removePlugin("gesture");
        getAssistPlay().removePlugin("player_plugin_vm");
        getAssistPlay().removePlugin("loading");
    }


    // Only type 0 gets the full set of controllers attached.
    public final void loadControllers(int type) {
        if (type == 0) {
            // Plugins are handed to AssistPlay in this order. For any type other than 0, no plugin
            // is added at all.
            getAssistPlay().addPlugin(new FullScreenController(getContext()));
            getAssistPlay().addPlugin(new VideoResolutionVM(getContext()));
            getAssistPlay().addPlugin(new ScreenShotViewModel(getContext()));
            getAssistPlay().addPlugin(new SeekPreviewPlugin(getContext()));
            getAssistPlay().addPlugin(new AdPlugin(getContext()));
            getAssistPlay().addPlugin(new ADViewModel(getContext()));
            getAssistPlay().addPlugin(new SwitchPlugin(getContext()));
            getAssistPlay().addPlugin(new SubscribeController(getContext()));
            getAssistPlay().addPlugin(new NotJoinController(getContext()));
            getAssistPlay().addPlugin(new NotSaveController(getContext()));
            getAssistPlay().addPlugin(new PlayerPluginVModel(getContext()));
            getAssistPlay().addPlugin(new LoadingPlugin(getContext()));
        }
    }
}
