/*
 * Supplies static default handlers named after PlayerListener callbacks: each notify method takes
 * the listener plus the event data and does nothing, and each query method returns a fixed answer.
 * No method reads its listener argument, so a null listener causes no exception. The fixed answers
 * are true for shouldCache, shouldShowLoading, isSeekable, isPlayable, canSeek and isBuffering,
 * false for shouldInterceptPlay, and 0 for getBufferedPercent.
 */
package app.player;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.exoplayer2.Format;
import com.dravovio.library.encrypt.EncryptIndex;

import java.util.List;

import media.DataSource;
import playback.MediaState;
import playback.QualityInfo;

/**
 * Default (mostly no-op) behaviour for {@link PlayerListener} callbacks.
 */
public final class EventDispatcher {

    /**
     * Like every notify method here, the body is empty: the event is dropped and
     * listener.onPlayerReady is never invoked, so calling this forwards nothing.
     */
    public static void notifyPlayerReady(PlayerListener listener) {

    }

    /**
     * notifyMediaChanged, notifySourceChanged, notifyUrlChanged and notifyDataSourceChanged all
     * take a url, and all of them ignore it.
     */
    public static void notifyMediaChanged(PlayerListener listener, String url) {
    }

    public static void notifyDurationChanged(PlayerListener listener, long duration) {

    }

    public static void notifyMutedChanged(PlayerListener listener, boolean mute) {

    }

    public static void notifyPlayCompleted(PlayerListener listener) {

    }

    public static void notifyStateChanged(PlayerListener listener, MediaState state) {
    }

    public static void notifyError(PlayerListener listener, Exception e) {

    }

    public static void notifyFormatChanged(PlayerListener listener, Format format) {

    }

    public static void notifySeekStart(PlayerListener listener) {

    }

    public static void notifyStop(PlayerListener listener) {
    }

    public static void notifySourceChanged(PlayerListener listener, String url) {
    }

    public static void notifyPositionChanged(PlayerListener listener, long position) {

    }

    /**
     * The raw List parameter accepts any element type, and its elements are never inspected.
     */
    public static void notifyMetadataLoaded(PlayerListener listener, List metadata) {

    }

    public static void notifySubtitleCleared(PlayerListener listener) {

    }

    public static void notifySubtitleChanged(PlayerListener listener, String subtitle) {

    }

    public static void notifyCacheUpdate(PlayerListener listener, String url, long bytes) {

    }

    /**
     * The listener's own shouldCache is not consulted, so a caller that wants the listener's
     * choice has to call the listener directly.
     */
    public static boolean shouldCache(PlayerListener listener) {
        return true;
    }

    public static boolean shouldInterceptPlay(PlayerListener listener) {
        return false;
    }

    /**
     * The 0 is a constant and is not computed from any buffered amount.
     */
    public static int getBufferedPercent(PlayerListener listener) {
        return 0;
    }

    public static void notifyBufferingStart(PlayerListener listener) {

    }

    public static boolean shouldShowLoading(PlayerListener listener) {
        return true;
    }

    public static void notifyReleased(PlayerListener listener) {

    }

    public static void notifyAudioSessionChanged(PlayerListener listener, int audioSessionId) {
    }

    public static void notifyFrameCaptured(PlayerListener listener, Bitmap bitmap) {

    }

    public static void notifySourceFailed(PlayerListener listener, String url) {

    }

    public static void notifyDrmStateChanged(PlayerListener listener, boolean failed, String msg) {

    }

    public static void notifyPlaybackFinished(PlayerListener listener) {

    }

    public static void notifyVideoSizeChanged(PlayerListener listener, int width, int height) {

    }

    /**
     * All five counters are discarded.
     */
    public static void notifyStatsUpdated(PlayerListener listener, long renderedOutputBufferCount, long droppedFrames, long skippedFrames, long droppedBufferCount, int droppedToKeyframeCount) {

    }

    public static void notifyUrlChanged(PlayerListener listener, String url) {

    }

    public static boolean isSeekable(PlayerListener listener) {
        return true;
    }

    public static void notifyDataSourceChanged(PlayerListener listener, String url) {
    }

    public static void notifyCodecError(PlayerListener listener, int code, String transformationName) {

    }

    public static void notifyEncryptIndexLoaded(PlayerListener listener, EncryptIndex encryptIndex) {

    }

    /**
     * PlayerListener declares no isPlayable, so this default has no listener method to mirror.
     */
    public static boolean isPlayable(PlayerListener listener) {
        return true;
    }

    public static boolean canSeek(PlayerListener listener) {
        return true;
    }

    public static void notifyPlayError(PlayerListener listener, String msg) {

    }

    public static void notifyTimeout(PlayerListener listener) {

    }

    /**
     * Answers true, whereas PlayerDefaults.isBuffering answers false; the two defaults are
     * independent of each other.
     */
    public static boolean isBuffering(PlayerListener listener) {
        return true;
    }

    public static void notifyLoadProgress(PlayerListener listener, int percent, long bytes) {

    }

    public static void notifyBufferingEnd(PlayerListener listener) {

    }

    public static void notifyPlayPaused(PlayerListener listener) {

    }

    public static void notifyRenderChanged(PlayerListener listener, boolean needRender, int startCloseRender) {

    }

    public static void notifyBitrateChanged(PlayerListener listener, int bitrate) {

    }

    public static void notifySpeedChanged(PlayerListener listener, int speed) {

    }

    public static void notifyCodecChanged(PlayerListener listener, int codec) {

    }

    public static void notifyLoopingChanged(PlayerListener listener, boolean looping) {
    }

    public static void notifyTimeShift(PlayerListener listener, long seconds) {
    }

    public static void notifyPlayStarted(PlayerListener listener) {

    }

    public static void notifyTitleChanged(PlayerListener listener, String title) {
    }

    public static void notifyTracksInfo(PlayerListener listener, List tracks) {

    }

    /**
     * All three arguments are discarded, and the video flag does not select a different path.
     */
    public static void notifyTrackSelected(PlayerListener listener, boolean active, DataSource source, boolean video) {

    }

    public static void notifyViewAttached(PlayerListener listener, View view) {
    }

    public static void notifyDecoderChanged(PlayerListener listener, String decoder) {

    }

    public static void notifyBufferTimeChanged(PlayerListener listener, long bufferTime) {

    }

    public static void notifyQualityChanged(PlayerListener listener, QualityInfo qualityInfo) {

    }

    public static void notifyQualityWarning(PlayerListener listener, int level, String msg) {

    }

    /**
     * Position and duration are dropped, and no progress ratio is computed from them.
     */
    public static void notifyProgressChanged(PlayerListener listener, long position, long duration) {

    }
}
