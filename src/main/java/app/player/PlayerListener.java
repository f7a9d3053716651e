/*
 * Declares the full callback set for a player's client: lifecycle and state events, position and
 * duration updates, buffering, tracks, subtitles, caching, DRM, quality, statistics and error
 * reports, plus query methods whose answers steer the caller. EventDispatcher provides a static
 * no-op or fixed-value method for many of these, taking the listener as its first argument. It
 * shares most of its signatures with PlayerEventListener and StateListener but extends neither.
 */
package app.player;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.exoplayer2.Format;
import com.dravovio.bpl.common.TrackMetadata;
import com.dravovio.library.encrypt.EncryptIndex;

import java.util.List;

import media.DataSource;
import playback.MediaState;
import playback.QualityInfo;
import playback.TrackInfo;

public interface PlayerListener {
    void onPlayerReady();

    void onRetryCount(int retryCount);

    void onMutedChanged(boolean mute);

    boolean isLooping();

    boolean isMuted();

    void onSeekDone(int pos, int duration);

    /**
     * State arrives here as a MediaState object, whereas Player.Observer.onStateChanged receives
     * an int.
     */
    void onStateChanged(MediaState state);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height);

    void onVideoFormatPrepared(Format format);

    void onSeekStart();

    void onStop();

    void onMediaChanged(String url);

    void onPlayStarted();

    void onPlayCompleted();

    void onPlayLooped();

    void onPositionChanged(long pos);

    void onDurationChanged(long duration);

    void onTracksInfo(List<TrackInfo> list);

    void onMetadataLoaded(List<TrackMetadata> metadata);

    void onSubtitleCleared();

    void onSubtitleChanged(String subtitle);

    void onCacheUpdate(String key, long cacheBytes);

    /**
     * EventDispatcher's defaults for shouldCache, shouldInterceptPlay, isBuffering and
     * shouldShowLoading are true, false, true and true respectively.
     */
    boolean shouldCache();

    boolean shouldInterceptPlay();

    boolean isBuffering();

    boolean shouldShowLoading();

    void onBufferingStart();

    /**
     * onReleased and onRelease are two distinct callbacks, so an implementer must provide both.
     */
    void onReleased();

    void onAudioSessionChanged(int audioSessionId);

    void onFrameCaptured(Bitmap bitmap);

    void onSourceFailed(String url);

    void onDrmStateChanged(boolean failed, String msg);

    void onResolutionChanged(int width, int height);

    void onPlaybackFinished();

    void onStatsUpdated(long renderedOutputBufferCount,
                        long droppedFrames,
                        long skippedFrames,
                        long droppedBufferCount,
                        int droppedToKeyframeCount);

    void onUrlChanged(String url);

    /**
     * isSeekable and canSeek are separate queries, and EventDispatcher answers true to both.
     */
    boolean isSeekable();

    boolean shouldFallbackCodec(int width, int height, String codec, int errorCode);

    boolean canSeek();

    void onPlayError(String msg);

    void onBufferingEnd();

    void onPlayPaused();

    void onPlayResumed();

    /**
     * EventDispatcher.getBufferedPercent answers 0 for any listener.
     */
    int getBufferedPercent();

    void onRenderChanged(boolean needRender, int startCloseRender);

    void onBitrateChanged(int bitrate);

    void onSpeedChanged(int speed);

    void onLoopingChanged(boolean looping);

    void onTimeShift(long seconds);

    void onTitleChanged(String title);

    void onTimeout();

    void onTrackSelected(boolean active, DataSource source, boolean video);

    void onViewAttached(View view);

    void onDecoderChanged(String decoder);

    void onBufferTimeChanged(long bufferedTimeMs);

    void onRelease();

    void onPrepared();

    void onReset();

    void onQualityChanged(QualityInfo info);

    void onQualityWarning(int level, String msg);

    void onSurfaceDestroyed();

    void onLoadProgress(int percent, long bytes);

    void onDisableAudio(String msg);

    void onScaleChanged(int scale, int model);

    void onReplay();

    void onProgressChanged(long progress, long duration);

    void hardCodecUnSupport(int code, String msg);

    void mimeTypeUnSupport(String mimeType);

    void onEncryptIndexLoaded(EncryptIndex encryptIndex);

    void onCodecChanged(int codec);

    void onRotationChanged(int rotation);

    void onPrepareStart();
}
