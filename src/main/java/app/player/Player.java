/*
 * Defines the contract a media player exposes: rendering setup (surface type, render view, surface
 * or holder, layout and background), playback control from prepare through release and dispose,
 * source configuration (path, headers, URL list, DRM info and encryption index), and state and
 * track queries. It also nests the callback interfaces and the PlayerState enum. BasePlayer stores
 * one instance of each callback type in its own fields and implements part of this contract by
 * delegation.
 */
package app.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.dravovio.bpl.surface.RenderView;
import com.dravovio.library.encrypt.EncryptIndex;

import java.util.List;
import java.util.Map;

import attachment.Attachment;
import drm.DrmConfig;
import media.DataSource;
import media.MediaTrack;

public interface Player {
    int getSurfaceType();

    RenderView getRenderView();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void setBackgroundColor(int rgb);

    void setAutoPlay(boolean autoPlay);

    void prepare();

    int getRetryCount();

    void setVolume(float volume);

    void setLooping(boolean looping);

    void start();

    void pause();

    void resume();

    void stop();

    boolean seekTo(int time);

    void clear();

    /**
     * BasePlayer implements release by resetting timing, firing OnDestroyListener and clearing the
     * listeners. dispose is a separate method and shares no body with it.
     */
    void release();

    void dispose();

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setDataSource(String path);

    void setHeaders(Map<String, String> headers);

    void setUrls(String[] strings);

    void setRepeatMode(int mod);

    boolean isBuffering();

    boolean isPrepared();

    boolean isCompleted();

    boolean isLooping();

    int getState();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean isCodecSupported(String codec);

    boolean isMimeTypeSupported(String mimeType);

    boolean isTrackSupported(int type);

    void setEncryptIndex(EncryptIndex encryptIndex);

    MediaTrack getAudioTrack();

    MediaTrack getVideoTrack();

    DataSource getDataSource();

    List<Attachment> getAttachments();

    long getBufferedPosition();

    void setDrmInfo(DrmConfig.DrmKeyRequest drmInfo);

    void setMuted(boolean mute);

    void onPrepare();

    int getPlaybackState();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    int getAudioSessionId();

    interface ViewListener {
        void onViewAttached(View view);

        void onSurfaceCreated();
    }

    /**
     * onPrepared and both buffering callbacks receive the Player; onStateChanged receives an int;
     * the remaining callbacks take no arguments.
     */
    interface Observer {
        void onStart();

        void onPrepared(Player player);

        void onStop();

        void onStateChanged(int states);

        void onReset();

        void onBufferingStart(Player player);

        void onBufferingEnd(Player player);

        void onComplete();
    }

    interface InfoListener {
        boolean onInfo(Player player, int action, Object obj);
    }

    interface StatusListener {
        void onStatusChanged(Player player);
    }

    interface ControlListener {
        boolean onControlChanged(Player player, boolean prepared);
    }

    interface OnDestroyListener {
        void onDestroy();
    }

    /**
     * Seven constants; reordering them changes their ordinal() values.
     */
    enum PlayerState {
        UNSTARTED,
        ENDED,
        PLAYING,
        PAUSED,
        BUFFERING,
        CUED,
        NONE
    }
}
