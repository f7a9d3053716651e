/*
 * Implements CorePlayer on top of Android's MediaPlayer. It forwards playback calls to the player
 * and wraps its callbacks so that the BufferController, the info listener and the prepared
 * callback are told in a fixed order. A local file with a decryption key is played through
 * DecryptDataSource instead of a URI, and many queries are delegated to PlayerHelper with this
 * instance. Each listener setter installs a MediaPlayer callback that reads fields such as
 * infoListener, bufferController and autoPlay when the event fires. release frees the
 * BufferController, the player, the created Surface and any opened file.
 */
package app.player;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.DefaultAudioSink;

import app.player.api.CoreConfig;
import app.player.api.CorePlayer;
import app.player.api.PlayerController;
import app.player.api.PlayerHelper;
import audio.PcmDataListener;
import buffer.BufferController;
import decrypt.DecryptDataSource;
import thread.PoolTask;
import thread.ThreadPool;
import track.TrackInfo;
import track.TrackList;
import util.IoUtil;
import util.Logger2;
import util.ThumbnailUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

public class SystemPlayer implements CorePlayer, TextureView.SurfaceTextureListener {
    private static final String TAG = "QT_SystemMediaPlayer";
    /**
     * Starts true and is cleared by the first buffering-start event (701). onPrepared reads it to
     * decide whether to announce buffering end.
     */
    public boolean autoPlay = true;

    public CoreConfig.PlayerCoreParams params;
    public MediaPlayer mediaPlayer;
    /**
     * Holds the last percent from MediaPlayer's buffering callback. It is only updated after
     * setOnBufferingUpdateListener has run, and reset() sets it back to 0.
     */
    public int bufferPercentage;
    public PlayerController controller;
    public BufferController bufferController;
    /**
     * Set only by setAudioSessionListener. onPrepared uses it to publish the audio session id.
     */
    public InfoListener audioSessionListener;
    /**
     * Set by setOnInfoListener. Besides forwarded MediaPlayer events, it receives thumbnails from
     * requestThumbnail and the 701/702 events this class raises itself.
     */
    public EventListener2 infoListener;
    public Surface surface;
    /**
     * Opened only for decrypted local playback, and closed in release.
     */
    public RandomAccessFile randomAccessFile;
    public int videoWidth;
    public int videoHeight;
    public TextureView textureView;
    /**
     * Kept from setVideoTextureView so that onSurfaceTextureAvailable can reattach the same
     * texture after the view creates a new one.
     */
    public SurfaceTexture surfaceTexture;

    public SystemPlayer(CoreConfig params) {
        // Any other CoreConfig type is rejected with IllegalArgumentException before a MediaPlayer
        // is created.
        if (params instanceof CoreConfig.PlayerCoreParams) {
            this.params = (CoreConfig.PlayerCoreParams) params;
            mediaPlayer = new MediaPlayer();
            // A positive shared DefaultAudioSink.X is reused as the session id. onPrepared stores
            // the first positive session id there while it is still 0, so later instances share
            // that session.
            if (DefaultAudioSink.X > 0) {
                mediaPlayer.setAudioSessionId(DefaultAudioSink.X);
            }
            controller = new MediaPlayerAdapter(mediaPlayer);
            // isBufferControlSupported always returns true here, so the params flag alone decides
            // whether a BufferController exists. Every later use checks it for null.
            if (isBufferControlSupported() && this.params.bufferControlEnabled) {
                bufferController = new BufferController(this, this.params.bufferConfig);
            }
        } else {
            throw new IllegalArgumentException("This params must instanceof PlayerCoreParamsImpl!");
        }
    }

    @Override
    public void setOnPcmDataListener(PcmDataListener audioDataObserver) {
        PlayerHelper.setOnPcmDataListener(this, audioDataObserver);
    }

    @Override
    public int getPlayerType() {
        // The same 1001 is what onPrepared passes to ThumbnailUtil.matchesCoreType.
        return 1001;
    }

    /**
     * 设置数据源；本地加密文件使用解密数据源播放
     */
    @Override
    public void setDataSource(Uri[] uri, Map<String, String> map) throws Exception {
        // A null array is ignored. Otherwise the array must be non-empty, and only its first URI
        // is read.
        if (null == uri) {
            return;
        }
        String filePath = uri[0].getPath();
        // On API 23 and up, an existing local path together with a non-null decryptKey selects the
        // decrypting source. An empty path, a missing file or no key falls back to the URI with
        // headers, which is also what happens below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists() || params.decryptKey == null) {
                if (mediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mediaPlayer.setDataSource(params.context, uri[0], map);
                    } else {
                        mediaPlayer.setDataSource(uri[0].toString());
                    }
                }
            } else {
                Logger2.info(TAG, "encrypt video, use decryptMediaSource filePath=" + filePath);
                // The file stays open for as long as the player reads from it, and release closes
                // it. A file from an earlier data source is closed first.
                IoUtil.closeQuietly(randomAccessFile);
                randomAccessFile = new RandomAccessFile(filePath, "r");
                mediaPlayer.setDataSource(new DecryptDataSource(params.decryptKey, randomAccessFile));
            }
        } else {
            if (mediaPlayer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mediaPlayer.setDataSource(params.context, uri[0], map);
                } else {
                    mediaPlayer.setDataSource(uri[0].toString());
                }
            }
        }
    }

    @Override
    public void onSurfaceHolderDestroyed(SurfaceHolder surfaceHolder) {
        PlayerHelper.onSurfaceHolderDestroyed(this, surfaceHolder);
    }

    @Override
    public void setSurfaceListener(SurfaceListener surfaceListener) {
    }

    @Override
    public void requestThumbnail(final String itemId, final long position) {
        // Frame extraction runs on the pool, so onThumbnail is called on a pool thread rather than
        // the caller's. If infoListener is null, the bitmap is dropped.
        ThreadPool.execute(new PoolTask() {
            @Override
            public void run() {
                Bitmap bitmap = ThumbnailUtil.extractFrame(itemId, position, params.context);
                if (infoListener != null) {
                    infoListener.onThumbnail(bitmap);
                }
            }
        });
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        PlayerHelper.setSurfaceView(this, view);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSurface(Surface surface) {
        Logger2.debug(TAG, "setSurface");
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        Logger2.debug(TAG, "setDisplay");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void onSurfaceHolderCreated(SurfaceHolder surfaceHolder) {
        PlayerHelper.onSurfaceHolderCreated(this, surfaceHolder);
    }

    @Override
    public void onSurfaceHolderChanged(SurfaceHolder holder, int width, int height) {
        PlayerHelper.onSurfaceHolderChanged(this, holder, width, height);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        Logger2.debug(TAG, "setVideoTextureView");
        // Only an available TextureView is wired up. Otherwise nothing is set, including the
        // texture listener.
        if (mediaPlayer != null && textureView != null && textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            // The Surface is stored so that release() can free it.
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            // Registering this class lets onSurfaceTextureAvailable put the kept texture back when
            // the view recreates its own.
            textureView.setSurfaceTextureListener(this);
            this.textureView = textureView;
        }
    }

    @Override
    public void releaseTexture() {
        Logger2.info(TAG, "releaseTexture");
        // Only the kept texture is freed and cleared. After this, a later
        // onSurfaceTextureAvailable takes the else branch and uses the view's new texture.
        if (null != surfaceTexture) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger2.info(TAG, "onSurfaceTextureDestroyed...");
        // Returning false tells TextureView not to release the texture itself. This keeps the
        // stored texture alive for reattachment until releaseTexture frees it.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.info(TAG, "onSurfaceTextureAvailable...");
        try {
            // When a texture is kept, the view's new texture is released and replaced by the kept
            // one, so the player keeps drawing to the same texture. TextureView.setSurfaceTexture
            // requires API 16, hence the JELLY_BEAN check.
            if (null != this.surfaceTexture) {
                if (textureView != null) {
                    if (mediaPlayer != null && surfaceTexture != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            surfaceTexture.release();
                            textureView.setSurfaceTexture(this.surfaceTexture);
                            Surface old = surface;
                            mediaPlayer.setSurface(surface = new Surface(this.surfaceTexture));
                            if (old != null) {
                                old.release();
                            }
                        }
                    }
                }
            } else {
                // With no kept texture, the player is pointed straight at the view's new texture.
                if (mediaPlayer != null && surfaceTexture != null) {
                    Surface old = surface;
                    mediaPlayer.setSurface(surface = new Surface(surfaceTexture));
                    if (old != null) {
                        old.release();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "setSurface error=" + e.toString());
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public List getAttachments() {
        return PlayerHelper.getAttachments(this);
    }

    @Override
    public void attachAuxEffect(int effect, float sendLevel) {
        if (mediaPlayer != null) {
            mediaPlayer.attachAuxEffect(effect);
            mediaPlayer.setAuxEffectSendLevel(sendLevel);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(BufferUpdateListener bufferUpdateListener) {
        if (mediaPlayer != null) {
            // MediaPlayer's percent only feeds getBufferPercentage. bufferUpdateListener goes to the
            // BufferController alone and is dropped when there is none.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercentage = percent;
                }
            });
        }
        if (null != bufferController) {
            bufferController.setBufferUpdateListener(bufferUpdateListener);
        }
    }

    @Override
    public void setOnPreparedListener(PreparedCallback preparedCallback) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger2.info(TAG, "onPrepared");
                    // Buffering end (702) is announced here unless
                    // ThumbnailUtil.matchesCoreType(1001) is true and an earlier 701 has cleared
                    // autoPlay. In that case a later 702 or first-frame event closes buffering
                    // instead.
                    if (!ThumbnailUtil.matchesCoreType(1001) || autoPlay) {
                        if (null != bufferController) {
                            bufferController.onBufferingEnd();
                        }
                        if (infoListener != null) {
                            // This calls infoListener directly and skips the OnInfoListener
                            // wrapper, so the BufferController is told only through the
                            // onBufferingEnd call above.
                            infoListener.onInfo(SystemPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    }
                    // The prepared callback runs after the 702 event, so listeners see buffering
                    // end before onPrepared.
                    if (preparedCallback != null) {
                        preparedCallback.onPrepared(SystemPlayer.this);
                    }
                    // The session id is read and published only when an audio-session listener is
                    // set and the id is positive.
                    if (audioSessionListener != null && mediaPlayer != null && mediaPlayer.getAudioSessionId() > 0) {
                        if (DefaultAudioSink.X == 0) {
                            DefaultAudioSink.X = mediaPlayer.getAudioSessionId();
                        }
                        audioSessionListener.onAudioSessionId(mediaPlayer.getAudioSessionId());
                    }
                    // MediaPlayerAdapter is notified last, after every listener.
                    if (controller != null&&controller instanceof  MediaPlayerAdapter){
                        ((MediaPlayerAdapter) controller).onPrepared();
                    }

                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(VideoSizeListener videoSizeListener) {
        if (null != mediaPlayer) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
                    // The size is cached before notifying, so getVideoWidth and getVideoHeight
                    // already return the new values inside the callback. The last argument is
                    // always 0.
                    SystemPlayer.this.videoWidth = videoWidth;
                    SystemPlayer.this.videoHeight = videoHeight;
                    if (null != videoSizeListener) {
                        videoSizeListener.onVideoSizeChanged(SystemPlayer.this, videoWidth, videoHeight, 0);
                    }
                }
            });
        }
    }

    @Override
    public boolean isSystemPlayer() {
        return true;
    }

    @Override
    public int getBitrate() {
        return PlayerHelper.getBitrate(this);
    }

    @Override
    public void adjustVolume(int volumeOperation) {
        PlayerHelper.adjustVolume(this, volumeOperation);
    }

    @Override
    public void prepareAsync(boolean startWhenReady) {
        // Reports 701 and starts buffering tracking right away. The matching end comes from
        // onPrepared or from later info events, and startWhenReady is not read.
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
        if (null != infoListener) {
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        if (null != bufferController) {
            bufferController.onBufferingStart();
        }
    }

    @Override
    public void setOnInfoListener(EventListener2 infoListener) {
        // The field is stored even when mediaPlayer is null, so requestThumbnail, prepareAsync and
        // onPrepared still reach the listener.
        this.infoListener = infoListener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger2.debug(TAG, "onInfo what=" + what + "--extra=" + extra);
                    boolean ret = false;
                    // A 701 also clears autoPlay, and nothing in this class sets it back to true.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        Logger2.debug(TAG, "BufferingStart currPos = " + getCurrentPosition());
                        if (null != bufferController) {
                            bufferController.onBufferingStart();
                        }
                        autoPlay = false;
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        Logger2.debug(TAG, "BufferingEnd");
                        if (null != bufferController) {
                            bufferController.onBufferingEnd();
                        }
                    } else if (what == CorePlayer.MEDIA_INFO_FIRST_FRAME) {
                        Logger2.debug(TAG, "onRenderedFirstFrame");
                        if (null != bufferController) {
                            bufferController.onBufferingEnd();
                        }
                        if (infoListener != null) {
                            infoListener.onInfo(SystemPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    }
                    // Every event, including the ones handled above, is forwarded. The listener's
                    // return value tells MediaPlayer whether the event was handled, and the result
                    // is false when there is no listener.
                    if (infoListener != null) {
                        ret = infoListener.onInfo(SystemPlayer.this, what, extra);
                    }
                    return ret;
                }
            });
        }
    }

    @Override
    public void setPositionListener(PositionListener listener) {
        PlayerHelper.setPositionListener(this, listener);
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        if (null != mediaPlayer) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // In player state 6, errors are swallowed: returning true marks them handled,
                    // so neither the BufferController nor errorListener hears of them. When there
                    // is no listener, returning false lets MediaPlayer go on to its completion
                    // callback.
                    if (params.playerState != null && params.playerState.getCurrState() == 6) {
                        return true;
                    }
                    if (null != bufferController) {
                        bufferController.onError();
                    }
                    if (null != errorListener) {
                        return errorListener.onError(SystemPlayer.this, what, extra, "", 100000);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean isSeekable() {
        return PlayerHelper.isSeekable(this);
    }

    @Override
    public void setEncryptListener(EncryptListener encryptListener) {
        PlayerHelper.setEncryptListener(this, encryptListener);
    }

    @Override
    public boolean isBufferControlSupported() {
        return true;
    }

    @Override
    public void reset() {
        // Only the buffer percentage is cleared. videoWidth, videoHeight and autoPlay keep their
        // old values across a reset.
        bufferPercentage = 0;
        if (null != mediaPlayer) {
            mediaPlayer.reset();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean keepScreenOn) {
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(keepScreenOn);
        }
    }

    @Override
    public void setOnCompletionListener(CompletionListener completionListener) {
        if (null != mediaPlayer) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(SystemPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(StateListener stateListener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (null != stateListener) {
                        stateListener.onSeekComplete(SystemPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public void start() {
        Logger2.debug(TAG, "start");
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        Logger2.debug(TAG, "pause");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        Logger2.debug(TAG, "seekTo msec=" + position);
        // Negative positions clamp to 0. The old position is read before seeking, so playerState
        // receives both the new and the old value.
        if (position < 0) {
            position = 0;
        }
        if (null != bufferController) {
            bufferController.onSeek();
        }
        int oldPosition = getCurrentPosition();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
        // playerState is told about the seek even when mediaPlayer is null.
        if (params.playerState != null) {
            params.playerState.onSeek(position, oldPosition);
        }
    }

    @Override
    public boolean isPlaying() {
        if (null != mediaPlayer) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getDuration() {
        if (null != mediaPlayer) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (null != mediaPlayer) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getDecodeMode() {
        return PlayerHelper.getDecodeMode(this);
    }

    @Override
    public TrackInfo getAudioTrackInfo() {
        return PlayerHelper.getAudioTrackInfo(this);
    }

    @Override
    public TrackInfo getSubtitleTrackInfo() {
        return PlayerHelper.getSubtitleTrackInfo(this);
    }

    @Override
    public boolean selectAudioTrack(String language) {
        if (null != controller) {
            return controller.selectAudioTrack(language);
        }
        return false;
    }

    @Override
    public boolean selectSubtitleTrack(String language) {
        if (null != controller) {
            return controller.selectSubtitleTrack(language);
        }
        return false;
    }

    @Override
    public int getBufferProgress() {
        // Returns 0 when buffer control was not enabled at construction.
        if (null != bufferController) {
            return bufferController.getProgress();
        }
        return 0;
    }

    @Override
    public void setMute(boolean mute) {
        if (null != mediaPlayer) {
            // Mute sets both channels to 0, and unmute always restores full volume 1.0 rather than
            // any earlier level.
            float volume = 0;
            if (!mute) {
                volume = 1.0f;
            }
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setPlaySpeed(float speed) {
        // Speed changes need API 23. Below that, or for a speed of 0 or less, the call does
        // nothing, and any exception from the player is logged and swallowed.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams p = mediaPlayer.getPlaybackParams();
                Logger2.debug(TAG, "setPlaySpeed=" + speed);
                if (speed > 0) {
                    p.setSpeed(speed);
                    mediaPlayer.setPlaybackParams(p);
                }
            } catch (Exception e) {
                Logger2.error(TAG, "setSpeed error=" + e.toString());
            }
        }
    }

    @Override
    public void setAudioSessionListener(InfoListener audioSessionListener) {
        // Read only in onPrepared, so a listener set after preparation misses the session id.
        this.audioSessionListener = audioSessionListener;
    }

    @Override
    public void release() {
        Logger2.info(TAG, "release");
        // Release order is the BufferController, then the player, then the Surface last created in
        // setVideoTextureView or onSurfaceTextureAvailable, then the decrypt file. The kept
        // SurfaceTexture is left for releaseTexture.
        if (null != bufferController) {
            bufferController.release();
        }
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        if (surface != null) {
            try {
                surface.release();
                surface = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block clears surface even if release throws, so a second release()
                // skips it.
                surface = null;
            }
        }

        // The decrypt file is closed last, after the player that reads it has been released.
        IoUtil.closeQuietly(randomAccessFile);
    }

    @Override
    public long getDownloadSpeed() {
        return PlayerHelper.getDownloadSpeed(this);
    }

    @Override
    public TrackList getTrackList() {
        // The constructor always creates a controller, so a null return only comes from the
        // controller itself.
        if (null != controller) {
            return controller.getTrackList();
        }
        return null;
    }

}
