/*
 * Wraps one CorePlayer, built by PlayerFactory, behind the PlayerBase API, and gates most calls on
 * mediaReady and on the playback state reported by PlayerCallback. Video and optional subtitle
 * surfaces come from SurfaceProvider instances whose holder events return to this object and are
 * bound to the core player through setDisplay on the supplied Handler. Core-player events arrive
 * through the listener fields installed by openVideo; most are relayed unchanged to
 * playerCallback, while prepare, output-format, size and first-frame events update the shared
 * readiness flags. A seek that cannot run yet is parked in seekWhenPrepared and replayed by
 * whichever readiness event accepts it first. The expected order is setPlayerCallback, then
 * initVideoView (openVideo needs its factory), then setVideoPaths (which opens), and finally
 * closePlayer or releasePlayer.
 */
package app.player.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Format;
import com.dravovio.bpl.common.TrackMetadata;
import com.dravovio.bpl.surface.SurfaceHolderBase;
import com.dravovio.bpl.surface.SurfaceHolderView;
import com.dravovio.bpl.surface.SurfaceProvider;
import com.dravovio.library.encrypt.EncryptIndex;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.media.ExoMediaPlayerImpl;
import app.player.SystemPlayer;
import attachment.Attachment;
import audio.PcmDataListener;
import callback.PlayerCallback;
import callback.StatsCollector;
import logging.Logger2;
import source.SourceConfig;
import surface.SubtitleSurfaceCallback;
import text.Cue;
import track.SubtitleInfo;
import track.TrackInfo;

/**
 * Also acts as the surface callback of the video SurfaceProvider (initVideoSurface registers
 * this), as the factory listener and as the CoreConfig listener, so surface, track and readiness
 * notifications from those parts arrive at the override methods below.
 */
public class QtMediaPlayer extends PlayerBase implements PlayerFactory.FactoryListener, SubtitleSurfaceCallback, StatsCollector {

    private static final String TAG = "QT_NativeMediaPlayer";

    /**
     * Null until openVideo builds a player and null again after releasePlayer. Every forwarding
     * method checks it before use, so calls made before opening return defaults such as 0, false
     * or null.
     */
    public CorePlayer mediaPlayer = null;

    /**
     * Filled by setVideoPaths and cleared by closePlayer. openVideo does nothing while it is null
     * or empty, and saveProgress records only its first entry.
     */
    public Uri[] sourceUris;
    public Map<String, String> headers;
    public String userAgent;

    /**
     * Set by PreparedListener.onPrepared or onReady and cleared at the start of each open and by
     * closePlayer. Most getters and controls return defaults while it is false.
     */
    public boolean mediaReady;
    /**
     * -1 means initVideoView created no video surface. In that case getSurfaceMode reports 1,
     * openVideo does not wait for a surface holder, and pending seeks wait for audioReady instead
     * of videoSourceChanged.
     */
    public int assignSurfaceType; // SurfaceType that the user assign
    public boolean surfaceReuse;

    public SurfaceHolderView surfaceHolder; // 这个是视频视图
    public SurfaceHolderView subtitleHolder; // 这个是字幕视图 在视频视图上层
    public SurfaceProvider surfaceProvider;
    public SurfaceProvider subtitleSurfaceProvider; // 字幕画布对象
    /**
     * Becomes true on a video size change, on a video output format change, or on onReady.
     * hasVideo and the seek gate for a player with an assigned surface both require it.
     */
    public boolean videoSourceChanged;
    /**
     * Each first-frame flag makes the matching callback fire once per open. openVideo and
     * closePlayer reset them.
     */
    public boolean videoRenderedFirst = false;
    public boolean audioRenderedFirst = false;
    /**
     * Set by the audio output format event or by onReady. It releases parked seeks when no surface
     * type was assigned.
     */
    public boolean audioReady;
    public boolean enableCache;
    /**
     * Layout settings default to -1 (and scale to any value not above 0), meaning "never set".
     * They are remembered so that a subtitle surface created later by initSubtitleSurface gets the
     * same mode, layout and scale as the video surface.
     */
    public int videoMode = -1;
    public float videoScale = -1;
    public int layoutMode = -1;
    public int videoWidth;
    public int videoHeight;
    /**
     * Milliseconds to seek to once the player can accept a seek. A value of 0 means nothing is
     * pending; it is cleared only when a replay through seekToPosition reports success.
     */
    public int seekWhenPrepared;  // recording the seek position while preparing
    /**
     * Last position read from the core player. It is returned whenever the player cannot be
     * queried, so the reported position does not fall back to 0 during state changes.
     */
    public int lastPosition = 0;
    /**
     * -1 after each open. getDuration caches only values above 0, so a zero or negative reading is
     * queried again on the next call.
     */
    public int durationCache;
    public EncryptIndex encryptIndex;
    public SourceConfig.SourceListener dataSourceCallback;

    //player eventListener
    public PlayerCallback playerCallback;
    public PlayerFactory playerFactory;
    //player callback
    public PreparedListener preparedListener;
    /**
     * Layout parameters that arrived before the subtitle view existed. initSubtitleSurface applies
     * them once and then clears the field.
     */
    public ViewGroup.LayoutParams pendingLayoutParams = null;

    //region --- internal listener class ---
    public final class PreparedListener implements CorePlayer.PreparedCallback {
        /**
         * Seek position handed to playerCallback.onPrepared. It is kept in step with later seeks
         * through setSeekWhenPrepared.
         */
        public int pendingSeek;

        public PreparedListener(int seek) {
            pendingSeek = seek;
        }

        public void setSeekWhenPrepared(int seek) {
            pendingSeek = seek;
        }

        @Override
        public void onPrepared(CorePlayer mp) {
            // Marking the player ready first lets the getters, start and seekToPosition called
            // further down pass their readiness checks.
            mediaReady = true;
            if (playerCallback != null) {
                playerCallback.onPrepared(pendingSeek);
            }
            // Reset once reported, so the value is delivered to the callback only once.
            pendingSeek = 0;

            // Reads the size straight from the core player, not through getVideoWidth, which would
            // return 0 if the callback's state is not yet a playback state.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            Logger2.info(TAG, "onPrepared mVideoWidth=" + videoWidth + " mVideoHeight=" + videoHeight);
            // With a known size, both holders are fixed to it. Playback starts here only if the
            // video surface already has exactly that size and the callback state is 3. For
            // example, a 1920x1080 stream on a surface that is still 1280x720 gets setFixedSize
            // but no start call.
            if (videoWidth != 0 && videoHeight != 0 && surfaceHolder != null) {
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
                if (subtitleHolder != null)
                    subtitleHolder.setFixedSize(videoWidth, videoHeight);
                if (surfaceHolder.getSurfaceWidth() == videoWidth && surfaceHolder.getSurfaceHeight() == videoHeight) {
                    if (playerCallback != null && playerCallback.getCurrState() == 3) {
                        start();
                    }
                }
            } else if (playerCallback != null && playerCallback.getCurrState() == 3) {
                start();
            }

            // Replays a seek requested during preparation. The field stays set if seekToPosition
            // does not report success, so an output-format event can try again.
            if (seekWhenPrepared != 0) {
                Logger2.info(TAG, "onPrepared mSeekWhenPrepared = " + seekWhenPrepared);
                if (seekToPosition(seekWhenPrepared)) {
                    seekWhenPrepared = 0;
                }
            }
        }
    }

    /**
     * Marks the video source as changed and passes the event's dimensions and sample-aspect value
     * to both providers. The fields are refreshed through the gated getters, so they become 0 if
     * the player is not yet in a playback state.
     */
    public CorePlayer.VideoSizeListener videoSizeListener = new CorePlayer.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(CorePlayer mp, int width, int height, int sarNum) {
            Logger2.info(TAG, "onVideoSizeChanged width = " + width + " height = " + height);

            videoSourceChanged = true;

            videoWidth = getVideoWidth();
            videoHeight = getVideoHeight();

            if (surfaceProvider != null)
                surfaceProvider.setVideoSize(width, height, sarNum);
            if (subtitleSurfaceProvider != null)
                subtitleSurfaceProvider.setVideoSize(width, height, sarNum);

            if (playerCallback != null) {
                playerCallback.onVideoSizeChanged(width, height);
            }
        }
    };
    public CorePlayer.CompletionListener completionListener = new CorePlayer.CompletionListener() {
        @Override
        public void onCompletion(CorePlayer mp) {
            if (playerCallback != null) {
                playerCallback.onCompletion();
            }
        }
    };
    /**
     * The error counts as handled only when a callback exists and returns true; without a callback
     * the core player is told it was not handled.
     */
    public CorePlayer.ErrorListener errorListener = new CorePlayer.ErrorListener() {
        @Override
        public boolean onError(CorePlayer mp, int frameworkErr, int implErr, String desc, int cause) {
            Logger2.info(TAG, "Error: " + frameworkErr + "," + implErr + ", errCode=" + cause);
            return playerCallback != null && playerCallback.onError(frameworkErr, implErr, desc, cause);
        }
    };
    public CorePlayer.BufferUpdateListener bufferUpdateListener = new CorePlayer.BufferUpdateListener() {
        @Override
        public void onBufferingUpdate(CorePlayer mp, int percent) {
            if (playerCallback != null) {
                playerCallback.onBufferingUpdate(percent);
            }
        }

        // Called only for its side effect: getCurrentPosition refreshes lastPosition, and the
        // returned value is discarded.
        @Override
        public void onPositionRequest() {
            QtMediaPlayer.this.getCurrentPosition();
        }
    };
    public CorePlayer.EventListener eventListener = new CorePlayer.EventListener() {
        @Override
        public void onBandwidthChanged(long curBandScoreBPS, long curBandWidthBPS) {
            if (playerCallback != null) {
                playerCallback.onBandwidthChanged(curBandScoreBPS, curBandWidthBPS);
            }
        }

        // The audio output format is the readiness signal for players without an assigned surface.
        // Only in that mode does it replay the parked seek.
        @Override
        public void onAudioOutputFormatChanged() {
            Logger2.info(TAG, "onAudioOutputFormatChanged");
            audioReady = true;
            if (seekWhenPrepared != 0 && assignSurfaceType == -1) {
                if (seekToPosition(seekWhenPrepared)) {
                    seekWhenPrepared = 0;
                }
            }
        }

        @Override
        public void onStatusMessage(String message, long code) {
            if (playerCallback != null) {
                playerCallback.onStatusMessage(message, code);
            }
        }

        @Override
        public void onHint(String hint) {
            if (playerCallback != null) {
                playerCallback.onHint(hint);
            }
        }

        // Replays the parked seek whatever the surface type, because a video output format also
        // sets videoSourceChanged, which the seek gate checks for players with an assigned
        // surface.
        @Override
        public void onVideoOutputFormatChanged() {
            Logger2.info(TAG, "onVideoOutputFormatChanged mSeekWhenPrepared2=" + seekWhenPrepared);
            videoSourceChanged = true;
            if (seekWhenPrepared != 0) {
                if (seekToPosition(seekWhenPrepared)) {
                    seekWhenPrepared = 0;
                }
            }
        }

        @Override
        public void onNotice(String notice) {
            if (playerCallback != null) {
                playerCallback.onNotice(notice);
            }
        }

        @Override
        public void onThumbnail(Bitmap thumbnail) {
            if (playerCallback != null) {
                playerCallback.onThumbnail(thumbnail);
            }
        }

        @Override
        public void onProgramInfo(boolean b, String programDesc) {
            if (playerCallback != null) {
                playerCallback.onProgramInfo(b, programDesc);
            }
        }

        // Copies the core player's current type into the factory before the surface provider reads
        // it, so the provider updates for the type actually in use after the subtitle change.
        @Override
        public void onSubtitleChanged(boolean success, SubtitleInfo info, boolean isSelect) {
            if (playerFactory != null && mediaPlayer != null) {
                playerFactory.setPlayerType(mediaPlayer.getPlayerType());
            }
            if ((surfaceProvider != null) && (playerFactory != null)) {
                surfaceProvider.updatePlayerType(playerFactory.getPlayerType(), isSelect);
            }
            if (playerCallback != null) {
                playerCallback.onSubtitleChanged(success, info, isSelect);
            }
        }

        @Override
        public void onTrackChanged(boolean success, int trackType) {
            if (playerCallback != null) {
                playerCallback.onTrackChanged(success, trackType);
            }
        }

        @Override
        public void onDecoderReleased() {
            if (playerCallback != null) {
                playerCallback.onDecoderReleased();
            }
        }

        @Override
        public void onSeekCompleted(boolean success) {
            if (playerCallback != null) {
                playerCallback.onSeekCompleted(success);
            }
        }

        @Override
        public void onLoadingStarted() {
            if (playerCallback != null) {
                playerCallback.onLoadingStarted();
            }
        }

        @Override
        public void onLoadingFinished() {
            if (playerCallback != null) {
                playerCallback.onLoadingFinished();
            }
        }

        @Override
        public void onProtocolBound(int protocol, String bind) {
            if (playerCallback != null) {
                playerCallback.onProtocolBound(protocol, bind);
            }
        }

        @Override
        public void onCues(List<Cue> cues) {
            if (playerCallback != null) {
                playerCallback.onCues(cues);
            }
        }

        @Override
        public void onLogMessage(String msg) {
            if (playerCallback != null) {
                playerCallback.onLogMessage(msg);
            }
        }

        @Override
        public void onStreamReady() {
            if (playerCallback != null) {
                playerCallback.onStreamReady();
            }
        }

        @Override
        public void onException(Exception e) {
            if (playerCallback != null) {
                playerCallback.onException(e);
            }
        }

        // Returns false when there is no player or callback. For the two first-frame codes it
        // returns the flag value as it was before this call, so the first report returns false and
        // repeats return true. All other codes return true after any forwarding.
        @Override
        public boolean onPlayerInfo(CorePlayer qtPlayer, int what, int extra) {
            if (mediaPlayer == null || playerCallback == null) {
                return false;
            }
            // Codes 701 and 702 are logged as buffering start and buffering end and forwarded as
            // such.
            if (what == 701) {
                Logger2.info(TAG, "BufferingStart currPos = " + QtMediaPlayer.this.getCurrentPosition());
                playerCallback.onBufferingStart();
            } else if (what == 702) {
                Logger2.info(TAG, "BufferingEnd");
                playerCallback.onBufferingEnd();
            } else if (what == CorePlayer.INFO_VIDEO_RENDERED_FIRST) {
                Logger2.info(TAG, "onVideoRenderedFirstFrame");

                // Captures the old flag value before it changes; this is what the method returns.
                boolean handled = videoRenderedFirst;
                if (!videoRenderedFirst) {
                    videoRenderedFirst = true;
                    playerCallback.onVideoRenderedFirstFrame();
                }
                // The provider is told about every first-frame report, not only the first one.
                if (surfaceProvider != null) {
                    surfaceProvider.onFirstFrameRendered();
                }
                return handled;
            } else if (what == 607) {
                Logger2.debug(TAG, "onVM3U8Info");
                playerCallback.onM3u8Info(what, extra);
            } else if (what == 4) {
                Logger2.info(TAG, "onAudioRenderedFirstFrame");
                boolean handled = audioRenderedFirst;
                if (!audioRenderedFirst) {
                    audioRenderedFirst = true;
                    playerCallback.onAudioRenderedFirstFrame();
                }
                return handled;
            }
            return true;
        }

        @Override
        public void hardCodecUnSupport(int code, String message) {
            if (playerCallback != null) {
                playerCallback.hardCodecUnSupport(code, message);
            }
        }

        @Override
        public void onDecoderError() {
            if (playerCallback != null) {
                playerCallback.onDecoderError();
            }
        }

        @Override
        public void onStatistic(int what, long extra) {
            if (playerCallback != null) {
                playerCallback.onStatistic(what, extra);
            }
        }

        @Override
        public void onLoadError(long errorCode) {
            if (playerCallback != null) {
                playerCallback.onLoadError(errorCode);
            }
        }

        @Override
        public void onRenderError(long errorCode) {
            if (playerCallback != null) {
                playerCallback.onRenderError(errorCode);
            }
        }

        @Override
        public void mimeTypeUnSupport(String mimeType) {
            if (playerCallback != null) {
                playerCallback.mimeTypeUnSupport(mimeType);
            }
        }

        @Override
        public void onPlaylistEnded() {
            if (playerCallback != null) {
                playerCallback.onPlaylistEnded();
            }
        }

        @Override
        public void onDisableAudio(String reason) {
            if (playerCallback != null) {
                playerCallback.onDisableAudio(reason);
            }
        }

        @Override
        public void onVideoFormatPrepared(Format format) {
            if (playerCallback != null) {
                playerCallback.onVideoFormatPrepared(format);
            }
        }

        @Override
        public void onHardwareDecoding(boolean success) {
            if (playerCallback != null) {
                playerCallback.onHardwareDecoding(success);
            }
        }

        @Override
        public void onResolutionLabel(int labelResolution) {
            if (playerCallback != null) {
                playerCallback.onResolutionLabel(labelResolution);
            }
        }

        @Override
        public void onSurfaceNeedsRefresh() {
            // Relayed only for surface type 0 on Android versions before 6.0 (API 23); on every
            // other setup the event is dropped.
            if (QtMediaPlayer.this.getSurfaceType() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && playerCallback != null) {
                playerCallback.onSurfaceNeedsRefresh();
            }
        }

        @Override
        public void onFpsChanged(long fps) {
            if (playerCallback != null) {
                playerCallback.onFpsChanged(fps);
            }
        }

        @Override
        public void onRotationChanged(int rotation, int highWidth) {
            if (playerCallback != null) {
                playerCallback.onRotationChanged(rotation, highWidth);
            }
        }

        @Override
        public void onVideoInputFormatChanged(Format inputFormat) {
            Logger2.info(TAG, "onVideoInputFormatChanged");
            // Refreshes both layouts only while the stored video size is still unknown (either
            // side is 0) and the incoming format has positive dimensions. Once onPrepared or a
            // size change has filled the fields, these events change nothing.
            if ((videoWidth == 0 || videoHeight == 0) && inputFormat.width > 0 && inputFormat.height > 0) {
                if (surfaceProvider != null) {
                    surfaceProvider.refreshLayout();
                }
            }
            if ((videoWidth == 0 || videoHeight == 0) && inputFormat.width > 0 && inputFormat.height > 0) {
                if (subtitleSurfaceProvider != null) {
                    subtitleSurfaceProvider.refreshLayout();
                }
            }
        }

        @Override
        public void onRenderStatistics(long fps, long decodeVideoNumber, long renderVideoNumber, long firstVideoDecodeFrameLatency, int audioDropFrameNumber) {
            if (playerCallback != null) {
                playerCallback.onRenderStatistics(fps, decodeVideoNumber, renderVideoNumber, firstVideoDecodeFrameLatency, audioDropFrameNumber);
            }
        }
    };
    public CorePlayer.StateListener stateListener = new CorePlayer.StateListener() {
        @Override
        public void onStateChanged(CorePlayer mp) {
            if (playerCallback != null) {
                playerCallback.onStateChanged();
            }
        }
    };
    public CorePlayer.SurfaceListener surfaceListener = new CorePlayer.SurfaceListener() {
        @Override
        public void onSurfaceCreated() {
            QtMediaPlayer.this.surfaceCreated();
        }

        @Override
        public void onSurfaceChanged(int rotation, int highWidth) {
            QtMediaPlayer.this.surfaceChanged();
        }
    };
    public CorePlayer.InfoListener infoListener = new CorePlayer.InfoListener() {
        @Override
        public void onInfo(int what) {
            if (playerCallback != null) {
                playerCallback.onInfo(what);
            }
        }
    };
    public CorePlayer.PositionListener positionListener = new CorePlayer.PositionListener() {
        @Override
        public void onPositionUpdate(long position) {
            if (playerCallback != null) {
                playerCallback.onPositionUpdate(position);
            }
        }
    };
    public CorePlayer.EncryptListener encryptListener = new CorePlayer.EncryptListener() {
        @Override
        public void onEncryptIndex(EncryptIndex index) {
            // A non-null index is pushed into the Exo-based player before the callback hears of
            // it, so the callback sees a player already using the index.
            if (index != null && mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
                ((ExoMediaPlayerImpl) mediaPlayer).setEncryptIndex(true, index);
            }
            if (playerCallback != null) {
                playerCallback.onEncryptIndex(index);
            }
        }
    };

    /**
     * A separate callback object for the subtitle layer. Its surface events go to the core
     * player's subtitle-surface methods instead of the video-surface overrides of this class, and
     * its size and type queries delegate back to this object.
     */
    public final SubtitleSurfaceCallback subtitleSurfaceCallback = new SubtitleSurfaceCallback() {
        @Override
        public int getVideoHeight() {
            return QtMediaPlayer.this.getVideoHeight();
        }

        @Override
        public int getVideoWidth() {
            return QtMediaPlayer.this.getVideoWidth();
        }

        @Override
        public void surfaceChanged() {
            Logger2.info(TAG, "subtitleSurfaceChanged");
            // Each subtitle surface event is dropped if either the player or the subtitle holder
            // is absent, so events that arrive before openVideo or after closePlayer have no
            // effect.
            if (mediaPlayer != null && subtitleHolder != null) {
                mediaPlayer.subtitleSurfaceChanged(subtitleHolder.getSurfaceHolder(), subtitleHolder.getSurfaceWidth(), subtitleHolder.getSurfaceHeight());
            }
        }

        @Override
        public void surfaceCreated() {
            Logger2.info(TAG, "subtitleSurfaceCreated");
            if (mediaPlayer != null && subtitleHolder != null) {
                mediaPlayer.subtitleSurfaceCreated(subtitleHolder.getSurfaceHolder());
            }
        }

        @Override
        public void surfaceDestroyed() {
            Logger2.info(TAG, "subtitleSurfaceDestroyed");
            if (mediaPlayer != null && subtitleHolder != null) {
                mediaPlayer.subtitleSurfaceDestroyed(subtitleHolder.getSurfaceHolder());
            }
        }

        @Override
        public void onSurfaceDetachedFromWindow() {
        }

        @Override
        public int getPlayerType() {
            return QtMediaPlayer.this.getPlayerType();
        }
    };
    //endregion

    // assigned by the outside world
    public Handler handler;

    public QtMediaPlayer(Context context, Handler handler) {
        // Keeps only the application context, so the caller's context is not stored.
        super(context.getApplicationContext());
        this.handler = handler;
    }

    /**
     * Returns 0 unless a player exists, is prepared and is in a playback state. Exceptions from
     * the core player are logged and also yield 0.
     */
    @Override
    public int getVideoWidth() {
        try {
            if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
                return mediaPlayer.getVideoWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
                return mediaPlayer.getVideoHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        // 0 stands for "no session" while no player exists.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurfaceHolder(holder);
        }
    }

    @Override
    public void releaseTexture() {
        Logger2.info(TAG, "releaseTexture");
        if (mediaPlayer != null) {
            mediaPlayer.releaseTexture();
        }
    }

    @Override
    public void setClearLastImage(boolean clearLastImage) {
        if (mediaPlayer != null) {
            mediaPlayer.setClearLastImage(clearLastImage);
        }
    }

    @Override
    public void setRenderEnabled(boolean enable) {
        if (mediaPlayer != null) {
            mediaPlayer.setRenderEnabled(enable);
        }
    }

    @Override
    public boolean isSeekable() {
        return mediaPlayer != null && mediaPlayer.isSeekable();
    }

    @Override
    public boolean isHardwareDecoder() {
        return mediaPlayer != null && mediaPlayer.isHardwareDecoder();
    }

    @Override
    public int getRotation() {
        return mediaPlayer != null ? mediaPlayer.getRotation() : 0;
    }

    /**
     * Has no effect before openVideo creates the player, and the listener is not stored for the
     * next player.
     */
    public void setPcmDataListener(PcmDataListener pcmDataListener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPcmDataListener(pcmDataListener);
        }
    }

    /**
     * Stored only; openVideo puts it into the next CoreConfig, so the listener must be set before
     * opening to reach that player.
     */
    @Override
    public void setSourceListener(SourceConfig.SourceListener sourceListener) {
        dataSourceCallback = sourceListener;
    }

    @Override
    public SurfaceHolderBase getVideoHolder() {
        return surfaceHolder;
    }

    @Override
    public void onSubtitleLoaded(String path) {
        if (playerCallback != null) {
            playerCallback.onSubtitleLoaded(path);
        }
    }

    /**
     * Safe to call repeatedly, because initSubtitleSurface returns early once a subtitle holder
     * exists.
     */
    @Override
    public void createSubtitleSurface() {
        initSubtitleSurface();
    }

    /**
     * Track selection is attempted only on a prepared player in a playback state; otherwise it
     * reports false without touching the player.
     */
    @Override
    public boolean selectAudioTrack(String track) {
        if (mediaPlayer != null && isInPlaybackState() && mediaReady) {
            return mediaPlayer.selectAudioTrack(track);
        }
        return false;
    }

    @Override
    public boolean selectSubtitleTrack(String track) {
        if (mediaPlayer != null && isInPlaybackState() && mediaReady) {
            return mediaPlayer.selectSubtitleTrack(track);
        }
        return false;
    }

    @Override
    public boolean isBackgroundPlayback() {
        return playerCallback != null && playerCallback.isBackgroundPlayback();
    }

    @Override
    public void onDecodeInfo(int what, int extra) {
        if (playerCallback != null) {
            playerCallback.onDecodeInfo(what, extra);
        }
    }

    @Override
    public boolean isPictureInPicture() {
        return playerCallback != null && playerCallback.isPictureInPicture();
    }

    /**
     * Marks every readiness flag at once, which opens all seek and getter gates without waiting
     * for separate audio or video format events.
     */
    @Override
    public void onReady() {
        mediaReady = true;
        videoSourceChanged = true;
        audioReady = true;
    }

    @Override
    public void onPlayerLog(String msg) {
        if (playerCallback != null) {
            playerCallback.onPlayerLog(msg);
        }
    }

    @Override
    public boolean isFullScreen() {
        return playerCallback != null && playerCallback.isFullScreen();
    }

    @Override
    public boolean isLocked() {
        return playerCallback != null && playerCallback.isLocked();
    }

    @Override
    public boolean isLiveMode() {
        return playerCallback != null && playerCallback.isLiveMode();
    }

    @Override
    public boolean isAutoNext() {
        return playerCallback != null && playerCallback.isAutoNext();
    }

    @Override
    public void notifyRenderReady() {
        if (playerCallback != null) {
            playerCallback.notifyRenderReady();
        }
    }

    @Override
    public void onTracksChanged(List<TrackMetadata> list) {
        if (playerCallback != null) {
            playerCallback.onTracksChanged(list);
        }
    }

    /**
     * Maps "no assigned surface" (-1) to mode 1 and any assigned type to mode 0.
     */
    @Override
    public int getSurfaceMode() {
        return assignSurfaceType == -1 ? 1 : 0;
    }

    @Override
    public boolean hasVideo() {
        // Requires videoSourceChanged as well as the player's own answer, so hasVideo stays false
        // until a size, format or ready event has arrived.
        if (videoSourceChanged) {
            if (mediaPlayer != null && mediaPlayer.hasVideo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reported only for a prepared player in a playback state; 0 otherwise.
     */
    @Override
    public int getBitrate() {
        if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
            return mediaPlayer.getBitrate();
        }
        return 0;
    }

    @Override
    public int getCurrState() {
        // -1 signals that there is no callback to ask.
        if (playerCallback != null) {
            return playerCallback.getCurrState();
        }
        return -1;
    }

    @Override
    public int getSurfaceType() {
        // -1 when no video surface was created, for example after initVideoView with
        // assignSurfaceType -1 or after closePlayer.
        if (surfaceProvider != null) {
            return surfaceProvider.getSurfaceType();
        }
        return -1;
    }

    /**
     * Only stored; openVideo passes it to the next player through CoreConfig.
     */
    @Override
    public void setEncryptIndex(EncryptIndex index) {
        encryptIndex = index;
    }

    @Override
    public TrackInfo getAudioTrackInfo() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioTrackInfo();
        }
        return null;
    }

    @Override
    public TrackInfo getVideoTrackInfo() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoTrackInfo();
        }
        return null;
    }

    @Override
    public void saveProgress() {
        // Saves only when a source is known and the player is prepared and in a playback state;
        // any failure while saving is logged and ignored.
        if (mediaPlayer != null && sourceUris != null && sourceUris.length != 0 && mediaReady && isInPlaybackState()) {
            try {
                String scheme = sourceUris[0].getScheme();
                // remote sources are recorded by their full address, local ones by their path
                String path = scheme != null && !"file".equals(scheme) && !"document".equals(scheme)
                        ? sourceUris[0].toString() : sourceUris[0].getPath();
                // The position comes from getCurrentPosition, so a failed read saves lastPosition
                // instead.
                mediaPlayer.savePlaybackRecord(path, getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void pause() {
        Logger2.debug(TAG, "pause");
        // Pauses only when isPlaying confirms playback. A paused or unprepared player is left
        // alone, and exceptions are logged rather than thrown.
        if (mediaPlayer != null && mediaReady && isInPlaybackState() && isPlaying()) {
            try {
                mediaPlayer.pause();
                Logger2.debug(TAG, "pause real");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        Logger2.debug(TAG, "start");
        // A start before preparation is ignored; PreparedListener.onPrepared starts playback
        // itself when the callback state is 3.
        if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    @Override
    public void requestFocus() {
        View view = getVideoView();
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public int getPlayerType() {
        // The type comes from the factory, not the player, so it is still reported after release
        // and -1 appears only before initVideoView.
        if (playerFactory != null) {
            return playerFactory.getPlayerType();
        }
        return -1;
    }

    @Override
    public boolean isInPlaybackState() {
        // States 0, 1 and 6 count as outside playback, as does any moment without a callback or a
        // player. Every other state value counts as in playback.
        boolean inPlayback = false;
        if (playerCallback != null && mediaPlayer != null) {
            int currState = playerCallback.getCurrState();
            if (currState != 0 && currState != 1 && currState != 6) {
                inPlayback = true;
            }
        }
        return inPlayback;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    //region --- surface callbacks ---
    @Override
    public void surfaceCreated() {
        // Notifies the callback first, then binds the new surface to the player asynchronously
        // through setDisplay.
        Logger2.info(TAG, "surfaceCreated mSeekWhenPrepared1 = " + seekWhenPrepared);
        if (playerCallback != null) {
            playerCallback.onSurfaceCreated();
        }
        setDisplay();
    }

    @Override
    public void surfaceChanged() {
        // Nothing is done, not even the posted notification, when the callback or the factory is
        // missing.
        if (playerCallback == null || playerFactory == null) {
            return;
        }
        Logger2.info(TAG, "surfaceChanged");
        int playerType = playerFactory.getPlayerType();
        // The display is re-bound on a size change only for player type 1001 and only once the
        // player is prepared; other types keep their current binding.
        if (mediaPlayer != null && surfaceHolder != null && playerType != 1002 && playerType == 1001) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && mediaReady) {
                setDisplay();
            }
        }

        // Posted so the callback runs on the handler's thread after this event. The callback is
        // checked again inside because closePlayer may have cleared it before the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onSurfaceChanged();
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed() {
        // The player's surface is released for every type except 1004, which keeps it across
        // surface destruction.
        Logger2.info(TAG, "surfaceDestroyed mSeekWhenPrepared1 = " + seekWhenPrepared);
        // after we return from this we can't use the surface any more
        if (getPlayerType() != 1004) {
            releaseSurface();
        }
    }

    @Override
    public void onSurfaceDetachedFromWindow() {
        Logger2.info(TAG, "onSurfaceDetachedFromWindow");
    }
    //endregion

    //region --- open ---
    public void initVideoView(int assignCoreType, int assignSurfaceType, boolean surfaceReuse) {
        // Stores the surface options before building anything. The video surface is created first,
        // so surfaceHolder exists when it is attached below; sizes are reset so onPrepared and the
        // size listener start from an unknown size.
        this.surfaceReuse = surfaceReuse;
        this.assignSurfaceType = assignSurfaceType;
        if (assignSurfaceType != -1) {
            initVideoSurface(assignSurfaceType);
        }
        videoWidth = 0;
        videoHeight = 0;
        // Each call builds a new factory with the requested core type, replacing any earlier one
        // and the player type it reported.
        playerFactory = new PlayerFactory(this);
        playerFactory.assignCoreType(assignCoreType);
        if (surfaceHolder != null) {
            surfaceHolder.attach();
        }
        Logger2.info(TAG, "initVideoView assignCoreType=" + assignCoreType + " assignSurfaceType=" + assignSurfaceType
                + " playerType=" + getPlayerType() + " surfaceType=" + getSurfaceType());
    }

    /**
     * Creates the video provider with this object as its surface callback, so its surface events
     * arrive at surfaceCreated, surfaceChanged and surfaceDestroyed here. surfaceType selects the
     * kind of holder the provider builds.
     */
    public final void initVideoSurface(int surfaceType) {
        surfaceProvider = new SurfaceProvider(context);
        surfaceProvider.setSurfaceCallback(this);
        surfaceHolder = surfaceProvider.createHolder(surfaceType);
    }

    public final void initSubtitleSurface() {
        // A second call returns at once, so one subtitle layer exists per close cycle; closePlayer
        // nulls the holder, which allows a new one.
        if (subtitleHolder != null) {
            return;
        }
        subtitleSurfaceProvider = new SurfaceProvider(context);
        subtitleSurfaceProvider.setSurfaceCallback(subtitleSurfaceCallback);
        // The subtitle holder is always created with surface type 0 and cast to SurfaceView below,
        // whatever type the video surface uses.
        subtitleHolder = subtitleSurfaceProvider.createHolder(0);
        subtitleHolder.attach();
        View surfaceView = subtitleHolder.getSurfaceView();
        // the subtitle layer is drawn above the video surface
        ((SurfaceView) surfaceView).setZOrderMediaOverlay(true);
        // A transparent background, so only drawn subtitles cover the video underneath.
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        // Replays the remembered mode, layout and scale to both providers, so that the video and
        // subtitle layers stay aligned even when the settings were made before this layer existed.
        if (videoMode != -1) {
            Log.e(TAG, "mScale > 0.0f setVideoMode");
            if (surfaceProvider != null) {
                surfaceProvider.setVideoMode(videoMode);
            }
            subtitleSurfaceProvider.setVideoMode(videoMode);
        }
        if (layoutMode != -1) {
            Log.e(TAG, "mLayoutMode");
            if (surfaceProvider != null) {
                surfaceProvider.setVideoLayout(layoutMode);
            }
            subtitleSurfaceProvider.setVideoLayout(layoutMode);
        }
        if (videoScale > 0.0F) {
            if (surfaceProvider != null) {
                surfaceProvider.setScale(videoScale);
            }
            Log.e(TAG, "mScale > 0.0f setScale");
            subtitleSurfaceProvider.setScale(videoScale);
        }
        // If the video size is already known, the subtitle holder is fixed to it and re-laid out
        // immediately instead of waiting for the next prepare.
        if (videoWidth != 0 && videoHeight != 0 && subtitleHolder != null) {
            subtitleHolder.setFixedSize(videoWidth, videoHeight);
            subtitleSurfaceProvider.refreshLayout();
        }
        // Applies layout parameters that setLayoutParams could not deliver earlier, then clears
        // them so they are used only once.
        if (pendingLayoutParams != null) {
            getSubtitleView().setLayoutParams(pendingLayoutParams);
            pendingLayoutParams = null;
        }
        if (playerCallback != null) {
            playerCallback.onSubtitleSurfaceReady();
        }
    }

    public final void openVideo() {
        Logger2.info(TAG, "openVideo");
        // Opening needs at least one source and a callback, because the callback supplies the
        // playback options and receives the result.
        if (sourceUris == null || sourceUris.length == 0 || playerCallback == null) {
            return;
        }

        // a player with an assigned surface type waits for its surface holder
        if ((assignSurfaceType == -1) || surfaceHolder != null) {
            // With an assigned surface type and an existing player, reopening only re-binds the
            // display and keeps the current player. With no assigned surface type, every call
            // builds a new player.
            if (mediaPlayer != null && assignSurfaceType != -1) {
                setDisplay();
            } else {
                // Clears all per-open flags before the new player can fire events, so first-frame
                // and readiness checks start over.
                videoRenderedFirst = false;
                audioRenderedFirst = false;

                videoSourceChanged = false;
                audioReady = false;
                try {
                    mediaReady = false;
                    // -1 forces getDuration to query the new player.
                    durationCache = -1;
                    CoreConfig config = new CoreConfig.CoreConfigBuilder().
                            setContext(context.getApplicationContext()).
                            setPlaybackOptions(playerCallback.getPlaybackOptions()).
                            setSurfaceReuse(surfaceReuse).
                            setHandler(handler).
                            setUris(sourceUris).
                            setEncryptIndex(encryptIndex).
                            setUserAgent(userAgent).
                            setEnableCache(enableCache).
                            setListener(this).
                            setSourceListener(dataSourceCallback).
                            build();
                    // create a new player
                    mediaPlayer = playerFactory.createPlayer(config);

                    if (playerCallback != null) {
                        playerCallback.onPlayerTypeChanged(mediaPlayer.getPlayerType());
                    }
                    // Types 1004 and 1008 are not reset after creation; every other type is reset
                    // before its listeners and data source are set.
                    if (getPlayerType() != 1004 && getPlayerType() != 1008) {
                        reset();
                    }

                    // The listener is seeded with the seek pending at open time, so the callback's
                    // onPrepared receives it.
                    mediaPlayer.setOnPreparedListener(
                            preparedListener = new PreparedListener(seekWhenPrepared));
                    mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                    mediaPlayer.setOnCompletionListener(completionListener);
                    mediaPlayer.setOnErrorListener(errorListener);
                    mediaPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
                    mediaPlayer.setOnEventListener(eventListener);
                    mediaPlayer.setOnStateListener(stateListener);
                    mediaPlayer.setOnSurfaceListener(surfaceListener);
                    mediaPlayer.setOnInfoListener(infoListener);
                    mediaPlayer.setOnPositionListener(positionListener);
                    mediaPlayer.setOnEncryptListener(encryptListener);
                    mediaPlayer.setTimeout(3);
                    mediaPlayer.setDataSource(sourceUris, headers);
                    mediaPlayer.setKeepScreenOn(true);
                    // Computed before the branch below, which may clear seekWhenPrepared, so
                    // prepareAsync still learns that a start position was requested.
                    boolean hasStartPosition = (seekWhenPrepared != 0);
                    // Types 1004 and 1008 receive the start position directly before preparation
                    // and the pending value is cleared. Other types keep it for PreparedListener
                    // and the format events to replay.
                    if (getPlayerType() == 1004 || getPlayerType() == 1008) {
                        if (seekWhenPrepared != 0) {
                            mediaPlayer.seekToPosition(seekWhenPrepared);
                            seekWhenPrepared = 0;
                        }
                    }
                    mediaPlayer.prepareAsync(hasStartPosition);

                    playerCallback.onOpened();
                } catch (final Exception ex) {
                    // Failures anywhere in creation or preparation are reported later on the
                    // handler thread as a callback error that carries the stack trace and fixed
                    // error codes, rather than being thrown to the caller.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ex.printStackTrace();
                            String errMsg = Logger2.getStackTraceString(ex);
                            if (playerCallback != null) {
                                playerCallback.onError(1, 0, errMsg, 100000);
                            }
                        }
                    });
                }
            }
        }
    }

    public String getDecoderName() {
        // Returns an empty string for any player that is not Exo-based, including when no player
        // exists.
        if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
            return ((ExoMediaPlayerImpl) mediaPlayer).getDecoderName();
        }
        return "";
    }
    //endregion

    //region --- release ---
    @Override
    public void stop() {
        Logger2.debug(TAG, "stop");
        // Stopping only pauses a playing player; the player and its source stay in place, and
        // releasePlayer or closePlayer must be used to free them.
        if (mediaPlayer != null && mediaReady && isInPlaybackState() && isPlaying()) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // Exceptions from the core player are logged and swallowed, so callers can run this in any
        // state.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees only the player's surface binding; the holders and providers stay in place.
     */
    public void releaseSurface() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.releaseSurface();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region --- common ---
    @Override
    public void releasePlayer() {
        // Stops, resets (except types 1004 and 1008), releases and drops the player, but keeps the
        // surfaces, callback and sources, so openVideo can build a new player on the same views.
        stop();
        if (getPlayerType() != 1004 && getPlayerType() != 1008) {
            reset();
        }
        release();
        mediaPlayer = null;
    }

    @Override
    public void closePlayer() {
        Logger2.info(TAG, "closePlayer");
        // Same player teardown as releasePlayer, followed by releasing the surfaces. The type
        // checks still work here because getPlayerType reads the factory, which closing leaves in
        // place.
        stop();

        if (getPlayerType() != 1004 && getPlayerType() != 1008) {
            reset();
        }

        release();

        if (getPlayerType() != 1004 && getPlayerType() != 1008) {
            releaseSurface();
        }
        mediaPlayer = null;

        // Providers are released before holders, and all four references are nulled so that
        // initVideoView and initSubtitleSurface must create new ones.
        if (surfaceProvider != null) {
            surfaceProvider.release();
        }
        if (subtitleSurfaceProvider != null) {
            subtitleSurfaceProvider.release();
        }
        if (surfaceHolder != null) {
            surfaceHolder.release();
        }
        if (subtitleHolder != null) {
            subtitleHolder.release();
        }

        surfaceHolder = null;
        subtitleHolder = null;
        surfaceProvider = null;
        subtitleSurfaceProvider = null;

        // Clearing the callback makes isInPlaybackState false and stops every relay, so late
        // core-player events after closing go nowhere.
        playerCallback = null;
        mediaReady = false;
        videoSourceChanged = false;
        audioReady = false;
        videoRenderedFirst = false;
        audioRenderedFirst = false;
        sourceUris = null;
        lastPosition = 0;
    }

    @Override
    public void setVideoLayout(int layoutMode) {
        Logger2.debug(TAG, "setVideoLayout mode = " + layoutMode);
        // Calls made before preparation are ignored completely, not remembered.
        if (mediaReady && isInPlaybackState()) {
            if (surfaceProvider != null) {
                surfaceProvider.setVideoLayout(layoutMode);
            }
            // The mode is stored only when no subtitle provider exists yet, so that
            // initSubtitleSurface can apply it later; once both providers exist it is applied but
            // not stored.
            if (subtitleSurfaceProvider != null) {
                subtitleSurfaceProvider.setVideoLayout(layoutMode);
            } else {
                this.layoutMode = layoutMode;
            }
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void setVideoPaths(String[] paths) {
        // Each path becomes one URI, in the order given. A path without a scheme (such as
        // "/sdcard/a.mp4") becomes a file URI if that file exists. A path that parses with a
        // non-file scheme but an empty path part is also tried as a local file. Everything else
        // stays as parsed.
        sourceUris = new Uri[paths.length];
        for (int i = 0; i < paths.length; i++) {
            Uri uri = Uri.parse(paths[i].trim());
            String scheme = uri.getScheme();
            if (scheme != null && !scheme.equals("file")) {
                if (TextUtils.isEmpty(uri.getPath())) {
                    File file = new File(paths[i]);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                    }
                }
            } else {
                File file = new File(paths[i]);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                }
            }
            sourceUris[i] = uri;
        }
        // Setting paths opens at once, so headers, user agent, cache flag and encryption index
        // must be set before this call to reach the new player.
        openVideo();
    }

    @Override
    public void setSpeed(float speed) {
        // Speed is forwarded only to the Exo-based and system players; other player types ignore
        // the call.
        if (mediaPlayer != null && (mediaPlayer instanceof ExoMediaPlayerImpl || mediaPlayer instanceof SystemPlayer)) {
            mediaPlayer.setSpeed(speed);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reports false before preparation, outside a playback state, or when the core player
        // throws.
        if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    //endregion

    //region --- surface and texture and layout ---
    public final void setDisplay() {
        // Binding runs later on the handler thread. The checks are repeated inside because
        // closePlayer or releasePlayer may null the player or the provider before the runnable
        // runs.
        Logger2.info(TAG, "setDisplay");
        if (mediaPlayer != null && surfaceProvider != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && surfaceProvider != null) {
                        try {
                            surfaceProvider.setDisplay(mediaPlayer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public View getSubtitleView() {
        if (subtitleHolder != null) {
            return subtitleHolder.getSurfaceView();
        }
        return null;
    }

    public View getVideoView() {
        if (surfaceHolder != null) {
            return surfaceHolder.getSurfaceView();
        }
        return null;
    }

    public int getDisplayMode() {
        // Defaults to mode 1 when no video surface exists.
        if (surfaceProvider != null) {
            return surfaceProvider.getDisplayMode();
        }
        return 1;
    }

    public void resetHolderSize() {
        Logger2.debug(TAG, "resetHolderSize");
        if (surfaceHolder != null) {
            surfaceHolder.resetSize();
        }
    }

    public void setScale(float scale) {
        // Stored even when no provider exists, so a subtitle surface created later starts with the
        // same scale.
        videoScale = scale;
        if (surfaceProvider != null) {
            surfaceProvider.setScale(scale);
        }
        if (subtitleSurfaceProvider != null) {
            subtitleSurfaceProvider.setScale(scale);
        }
    }

    /**
     * Offsets are not stored, so a subtitle surface created after this call starts without the
     * offset.
     */
    public void setOffset(float x, float y) {
        if (surfaceProvider != null) {
            surfaceProvider.setOffset(x, y);
        }
        if (subtitleSurfaceProvider != null) {
            subtitleSurfaceProvider.setOffset(x, y);
        }
    }

    public void setVideoMode(int mode) {
        // Stored before forwarding so initSubtitleSurface can replay it.
        videoMode = mode;
        Log.e(TAG, "setVideoMode:" + videoMode);
        if (surfaceProvider != null) {
            Log.e(TAG, "mSurfaceProvider setVideoMode:" + videoMode);
            surfaceProvider.setVideoMode(mode);
        }
        if (subtitleSurfaceProvider != null) {
            Log.e(TAG, "mSubtitleSurfaceProvider setVideoMode:" + videoMode);
            subtitleSurfaceProvider.setVideoMode(mode);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        View view = getVideoView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View view = getVideoView();
        if (view != null) {
            view.setLayoutParams(params);
        }
        // Without a subtitle view the parameters are parked for initSubtitleSurface, so both
        // layers end up with the same layout.
        View subtitleView = getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setLayoutParams(params);
        } else {
            pendingLayoutParams = params;
        }
    }
    //endregion

    //region --- track and info ---
    @Override
    public boolean seekToPosition(int msec) {
        // Types 1004 and 1008 seek directly once the player is prepared and in playback and the
        // matching readiness flag is set: videoSourceChanged with an assigned surface, audioReady
        // without one. Otherwise the position is parked in both seekWhenPrepared and the
        // PreparedListener. Example: no assigned surface and audioReady false parks the value
        // until onAudioOutputFormatChanged replays it.
        if (mediaPlayer != null && (getPlayerType() == 1004 || getPlayerType() == 1008)) {
            if (mediaReady && isInPlaybackState()) {
                if (assignSurfaceType != -1 && videoSourceChanged || assignSurfaceType == -1 && audioReady) {
                    mediaPlayer.seekToPosition(msec);
                    return true;
                }
            }
            seekWhenPrepared = msec;
            if (preparedListener != null) {
                preparedListener.setSeekWhenPrepared(msec);
            }
        } else {
            // Other types delegate to seekTo and return its result, so callers that clear
            // seekWhenPrepared on success clear it once the seek has run.
            return seekTo(msec);
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 until the player is prepared and in a playback state.
        if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
            return mediaPlayer.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // For types 1004 and 1008 the duration is read as soon as the player is prepared, even
        // outside a playback state, and without exception handling.
        if (mediaPlayer != null && mediaReady && (getPlayerType() == 1004 || getPlayerType() == 1008)) {
            if (durationCache > 0) {
                return durationCache;
            }

            durationCache = mediaPlayer.getDuration();
            return durationCache;
        } else if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
            // For other types a playback state is also required, and an exception from the core
            // player falls through to -1.
            if (durationCache > 0) {
                return durationCache;
            }

            try {
                durationCache = mediaPlayer.getDuration();
                return durationCache;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both a missing or unprepared player and a failed read end here: the cache is reset to -1
        // and -1 is returned.
        durationCache = -1;
        return durationCache;
    }

    @Override
    public List<Attachment> getAttachments() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAttachments();
        }
        return null;
    }

    @Override
    public int getCurrentPosition() {
        // Types 1004 and 1008 are read as soon as they are prepared; other types also need a
        // playback state. Every successful read updates lastPosition, which is returned whenever
        // the player cannot be queried.
        if (mediaPlayer != null && mediaReady && (getPlayerType() == 1004 || getPlayerType() == 1008)) {
            lastPosition = mediaPlayer.getCurrentPosition();
            return lastPosition;
        } else if (mediaPlayer != null && mediaReady && isInPlaybackState()) {
            try {
                lastPosition = mediaPlayer.getCurrentPosition();
                return lastPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastPosition;
    }

    @Override
    public boolean seekTo(int msec) {
        Logger2.debug(TAG, "seekTo position = " + msec);

        // A seek passing the gate goes straight to the core player and returns true. An exception
        // returns false without parking the position.
        if (mediaPlayer != null && mediaReady && isInPlaybackState()
                && (!(getPlayerType() == 1004 || getPlayerType() == 1008)
                        || (assignSurfaceType != -1 && videoSourceChanged)
                        || (assignSurfaceType == -1 && audioReady))) {
            try {
                mediaPlayer.seekTo(msec);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // When the gate fails, the position is parked so that onPrepared or a format event can
        // replay it later.
        seekWhenPrepared = msec;
        if (preparedListener != null) {
            preparedListener.setSeekWhenPrepared(msec);
        }
        return false;
    }

    @Override
    public SubtitleInfo getSubtitle() {
        // Null before preparation or outside a playback state, the same as when no subtitle is
        // selected.
        if (mediaPlayer != null && isInPlaybackState() && mediaReady) {
            return mediaPlayer.getSubtitle();
        }
        return null;
    }

    public Format getVideoFormat() {
        // Only the Exo-based player exposes a format; null otherwise.
        if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
            return ((ExoMediaPlayerImpl) mediaPlayer).getVideoFormat();
        }
        return null;
    }

    @Override
    public long getBufferedDuration() {
        // Unlike most getters, this one has no readiness check, so an unprepared player is asked
        // directly.
        if (mediaPlayer != null) {
            return mediaPlayer.getBufferedDuration();
        } else {
            return 0;
        }
    }

    /**
     * Applies only to the Exo-based player and is not stored for players created later.
     */
    public void setLiveOffset(long time) {
        if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
            ((ExoMediaPlayerImpl) mediaPlayer).setLiveOffset(time);
        }
    }

    public void setPlaybackSpeed(int mode, float speed) {
        // Forwarded only to the Exo-based and system players, like setSpeed.
        if (mediaPlayer != null && (mediaPlayer instanceof ExoMediaPlayerImpl || mediaPlayer instanceof SystemPlayer)) {
            mediaPlayer.setPlaybackSpeed(mode, speed);
        }
    }

    public void setSpeedSupported(boolean speedSup) {
        if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
            ((ExoMediaPlayerImpl) mediaPlayer).setSpeedSupported(speedSup);
        }
    }

    /**
     * Asks the Exo-based player to refresh its tracks; the returned value is false in every case.
     */
    public boolean refreshTracks() {
        if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
            ((ExoMediaPlayerImpl) mediaPlayer).refreshTracks();
        }
        return false;
    }

    public boolean isSpeedSupported() {
        // False for any player that is not Exo-based, and when no player exists.
        return mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl && ((ExoMediaPlayerImpl) mediaPlayer).isSpeedSupported();
    }

    public boolean isAudioOnly() {
        return mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl && ((ExoMediaPlayerImpl) mediaPlayer).isAudioOnly();
    }

    /**
     * Applies only to the current Exo-based player; the value is not kept for players created by a
     * later openVideo.
     */
    public void setMaxBufferDuration(long time) {
        if (mediaPlayer != null && mediaPlayer instanceof ExoMediaPlayerImpl) {
            ((ExoMediaPlayerImpl) mediaPlayer).setMaxBufferDuration(time);
        }
    }
    //endregion
}
