/*
 * Declares callbacks for playback events (readiness, seeking, errors, size and format changes,
 * buffering, tracks, statistics, DRM, caching), together with query methods whose answers the
 * implementer supplies. It overlaps heavily with PlayerListener but is a separate type, and
 * neither extends the other. It adds getCurrState, onFinish, onPauseRequested, onStopRequested and
 * onStarted, and it lacks others such as onStateChanged. None of its methods has a default body,
 * so an implementer must provide every one.
 */
package app.player;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.Format;
import com.dravovio.bpl.common.TrackMetadata;
import com.dravovio.library.encrypt.EncryptIndex;

import java.util.List;

import media.DataSource;
import playback.TrackInfo;

public interface PlayerEventListener {
    int getCurrState();

    void hardCodecUnSupport(int code, String msg);

    void onPlayerReady();

    void onSeekDone(int pos, int duration);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height);

    void onVideoFormatPrepared(Format format);

    void onSeekStart();

    void onFinish();

    void onMediaChanged(String url);

    void onPlayStarted();

    void onPlayCompleted();

    void onPlayLooped();

    void onPositionChanged(long pos);

    void onDurationChanged(long duration);

    void onTracksInfo(List<TrackInfo> list);

    void onMetadataLoaded(List<TrackMetadata> metadata);

    void onSubtitleChanged(String subtitle);

    void onCacheUpdate(String key, long cacheBytes);

    /**
     * Unlike the on* callbacks, this query and the others like it return a value the caller acts
     * on, so an implementer cannot simply leave them empty.
     */
    boolean shouldCache();

    boolean shouldInterceptPlay();

    boolean isBuffering();

    boolean shouldShowLoading();

    void onBufferingStart();

    void onAudioSessionChanged(int audioSessionId);

    void onFrameCaptured(Bitmap bitmap);

    void onDrmStateChanged(boolean failed, String msg);

    void onResolutionChanged(int width, int height);

    /**
     * Five counters arrive in a single call; the last is an int and the other four are long.
     */
    void onStatsUpdated(long renderedOutputBufferCount,
                        long droppedFrames,
                        long skippedFrames,
                        long droppedBufferCount,
                        int droppedToKeyframeCount);

    void onUrlChanged(String url);

    boolean isSeekable();

    boolean shouldFallbackCodec(int width, int height, String codec, int errorCode);

    void onPauseRequested();

    void onStopRequested();

    void onPlayError(String msg);

    void onBufferingEnd();

    void onPlayPaused();

    void onRenderChanged(boolean needRender, int startCloseRender);

    void onBitrateChanged(int bitrate);

    void onSpeedChanged(int speed);

    void onLoopingChanged(boolean looping);

    boolean isLooping();

    void onCodecChanged(int codec);

    void onPrepareStart();

    void onRelease();

    void onReset();

    void onQualityWarning(int level, String msg);

    void onLoadProgress(int percent, long bytes);

    void onDisableAudio(String msg);

    void onReplay();

    void onBufferTimeChanged(long bufferedTimeMs);

    /**
     * The second parameter is named page here but model in PlayerListener.onScaleChanged.
     */
    void onScaleChanged(int scale, int page);

    void onTimeout();

    void onMutedChanged(boolean mute);

    boolean isMuted();

    void onTimeShift(long seconds);

    void onTitleChanged(String title);

    void onTrackSelected(boolean active, DataSource source, boolean video);

    void onEncryptIndexLoaded(EncryptIndex encryptIndex);

    void onProgressChanged(long progress, long duration);

    void onStarted();

    void mimeTypeUnSupport(String mimeType);

    void onStop();

    void onPrepared();

    void onRotationChanged(int rotation);

    boolean canSeek();

    void onSurfaceDestroyed();
}
