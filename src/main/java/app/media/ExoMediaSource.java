/*
 * Builds ExoPlayer media sources for a URI and sits between the player, a MediaSourceDelegate and
 * an event listener. Most queries and callbacks are passed on to the delegate or the listener when
 * one is set, and return null, 0 or false when none is. buildMediaSource chooses HLS or
 * progressive loading, optionally through the shared disk cache, and records sourceUri and
 * httpFactory along the way. tryLoadEncryptIndex depends on both, so a source must be built before
 * an encrypted index is requested. Encryption details come from whatever EncryptIndex was passed
 * to setEncryptIndex.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.dravovio.bpl.common.FormatMetadata;
import com.dravovio.bpl.common.TrackMetadata;
import com.dravovio.library.encrypt.EncryptIndex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import app.player.api.CorePlayer;
import common.AppUtils;
import common.Logger2;
import common.MemoryInfo;
import encryption.SourceNames;
import host.ContextAware;
import keys.KeyCheck;
import loading.LoadPolicyHolder;
import playback.ListenerRegistry;
import playback.MediaSourceDelegate;
import secure.KeyProvider;
import tracks.Track;
import util.UriUtil;

public class ExoMediaSource implements MediaSourceDelegate, ContextAware,
    MediaSourceContract {

    /**
     * Receives indexes loaded by tryLoadEncryptIndex; while it is null, a loaded index is dropped.
     */
    public CorePlayer.EncryptListener indexListener;

    /**
     * Target of most forwarded calls; each use copies it to a local and checks it for null first.
     */
    public MediaSourceDelegate delegate;

    public int mediaType;

    public boolean skipEncryptCheck;

    public Uri sourceUri;

    public CorePlayer.EventListener2 eventListener;

    public Context appContext;

    public LoadPolicyHolder.Policy loadErrorPolicy;

    /**
     * Replaced on each createDataSourceFactory call, so it always holds the factory of the most
     * recently built source; it is null until then.
     */
    public HttpSourceFactory httpFactory;

    /**
     * tryLoadEncryptIndex sets this to true once it has attempted a load, whether or not an index
     * came back.
     */
    public boolean encryptIndexReady;

    public EncryptIndex encryptIndex;

    /**
     * A new one is created for each progressive source; HLS builds leave the previous one in
     * place.
     */
    public SourceHelper sourceHelper;

    public ExoMediaSource(Context context) {
        this.appContext = context;
    }

    public static int getSourceType(Uri uri) {
        return UriUtil.getType(uri);
    }

    @Override
    public void onMoovRead(long moovSize, long available) {
        Logger2.info("ExoMediaSource", "onMoovReaded moovSize=" + moovSize + "--available=" + available);
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            mediaSourceDelegate.onMoovRead(moovSize, available);
        }
    }

    @Override
    public Object getPlaybackData(int networkType, int bitrate, boolean isAudio) throws Exception {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        // Returns null without a delegate; exceptions thrown by the delegate reach the caller
        // unchanged.
        return mediaSourceDelegate != null ? mediaSourceDelegate.getPlaybackData(networkType, bitrate, isAudio)
                : null;
    }

    public void setIndexListener(CorePlayer.EncryptListener encryptListener) {
        this.indexListener = encryptListener;
    }

    // 是否有加密索引
    @Override
    public boolean hasEncryptIndex() {
        return this.encryptIndex != null;
    }

    // 事件监听器
    public void setEventListener(CorePlayer.EventListener2 eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public List<TrackMetadata> getTrackMetadata() throws Exception {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        return mediaSourceDelegate != null ? mediaSourceDelegate.getTrackMetadata()
                : null;
    }

    @Override
    public void setSourceTag(String sourceTag) {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            mediaSourceDelegate.setSourceTag(sourceTag);
        }
    }

    @Override
    public String getSourceInfo() throws Exception {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            return mediaSourceDelegate.getSourceInfo();
        }
        return null;
    }

    @Override
    public int getMediaType() {
        return this.mediaType;
    }

    @Override
    public String getSourceDetail() throws Exception {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            return mediaSourceDelegate.getSourceDetail();
        }
        return null;
    }

    @Override
    public int getTrackCount() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            // Reports the delegate's loaded count, the same value getLoadedCount returns, or 0
            // without a delegate.
            return mediaSourceDelegate.getLoadedCount();
        }
        return 0;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setSkipEncryptCheck(boolean skipEncryptCheck) {
        this.skipEncryptCheck = skipEncryptCheck;
    }

    @Override
    public boolean tryLoadEncryptIndex(String name, long fileSize) {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        // The delegate is told first and its result is ignored; this object's answer comes only
        // from the steps below.
        if (mediaSourceDelegate != null) {
            mediaSourceDelegate.tryLoadEncryptIndex(name, fileSize);
        }
        Uri uri = this.sourceUri;
        // Only sources with a remote scheme, or with no source built yet (sourceUri null), get an
        // index; local URIs return false.
        if (uri == null || MemoryInfo.isRemoteScheme(uri.getScheme())) {
            // Names of 12 characters or fewer cannot carry a suffix and are rejected before
            // substring is called.
            if (name == null || name.length() <= 12 ||
                    !SourceNames.isEncryptSuffix(name.substring(name.length() - 12))) {
                return false;
            }
            
            String encryptSuffix = name.substring(name.length() - 12);
            byte[] key = null;
            
            // The scheme stays 0 when the suffix is revoked or matches no case, and loadIndex is
            // still called with it.
            int scheme = 0;
            
            if (!KeyCheck.isRevoked(encryptSuffix)) {
                switch (encryptSuffix) {
                    case "56d3fbd2a209":
                        scheme = 2;
                        break;
                    case "NEMO ENCRYPT":
                        scheme = 1;
                        break;
                    case "we31to41get0":
                        scheme = 4;
                        byte[] keyBytes = KeyProvider.getKeyBytes();
                        // Needs strictly more than 272 bytes and copies the last 272. A 300-byte
                        // array gives offset 28 and copies bytes 28 to 299; exactly 272 bytes
                        // leaves key null.
                        if (keyBytes != null && keyBytes.length > 272) {
                            key = new byte[272];
                            int offset = keyBytes.length - 272;
                            System.arraycopy(keyBytes, offset, key, 0, 272);
                        }
                        break;
                    default:
                        break;
                }
            }
            // httpFactory must already exist from an earlier createDataSourceFactory call; without
            // it nothing is attempted. The loaded index goes only to indexListener and is not
            // stored in encryptIndex.
            if (httpFactory == null) {
                return false;
            }
            EncryptIndex encryptIndex = httpFactory.loadIndex(fileSize, scheme, key);
            if (encryptIndex != null && this.indexListener != null) {
                this.indexListener.onEncryptIndex(encryptIndex);
            }
            // The flag is set and true is returned even when loadIndex returns null, so a true
            // result means an attempt was made, not that it succeeded.
            this.encryptIndexReady = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean isReady() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        return mediaSourceDelegate != null && mediaSourceDelegate.isReady();
    }

    @Override
    public void attachListener() {
        // ListenerRegistry keys the registration on this object; isActive and isCompleted query it
        // and unregisterListener removes it.
        ListenerRegistry.attach(this);
    }

    @Override
    public void onStatusChanged(String status) {
        // Event callbacks go to eventListener and are dropped without notice when none is set.
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public boolean isEncryptedUrl(String name) {
        // Applies the same suffix test as tryLoadEncryptIndex, but without the scheme condition
        // and without loading anything.
        return (name == null || name.length() <= 12 || !SourceNames.isEncryptSuffix(name
                .substring(name.length() - 12))) ? false : true;
    }

    @Override
    public int getTrackIndex() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            return mediaSourceDelegate.getTrackIndex();
        }
        return 0;
    }

    @Override
    public void release() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            mediaSourceDelegate.release();
        }
    }

    @Override
    public long getEncryptKeyCode() {
        EncryptIndex encryptIndex = this.encryptIndex;
        if (encryptIndex != null) {
            // Packs the low byte of the key, the type and the encryption version into one 24-bit
            // value. For example, key 0x1A2, type 3 and version 5 give 0xA20305.
            return (((encryptIndex.getKey()) & 255)
                    << 16) | (((this.encryptIndex.getType()) & 255) << 8)
                    | ((this.encryptIndex.getEncryptVersion()) & 255);
        }
        return 0L;
    }

    @Override
    public EncryptIndex getEncryptIndex() {
        return this.encryptIndex;
    }

    @Override
    public void onLoadStarted() {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    public void onLoadError(int code, String status) {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onLoadError(code, status);
        }
    }

    @Override
    public List<FormatMetadata> getFormatMetadata() throws Exception {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        return mediaSourceDelegate != null ? mediaSourceDelegate.getFormatMetadata() : null;
    }

    public DataSource.Factory createDataSourceFactory(Context context,
                                                      Map<String, String> headers) {
        String userAgent ;
        // A User-Agent header from the caller takes precedence; otherwise the app's default agent
        // is used.
        if (headers != null && !headers.isEmpty() && headers.containsKey("User-Agent")) {
            userAgent = headers.get("User-Agent");
        }else {
            userAgent = AppUtils.getUserAgent(context);
        }
        // Each call replaces httpFactory with a new instance, so properties set on the previous
        // one do not carry over.
        httpFactory = new HttpSourceFactory(userAgent, null,
                8000, 8000, true);
        if (headers != null && !headers.isEmpty()) {
            // All headers, User-Agent included, are set as this factory's default request
            // properties.
            httpFactory.getDefaultRequestProperties().set(headers);
        }
        // This object is registered as the data factory's listener and the current loadErrorPolicy
        // is applied, so setLoadErrorPolicy must be called before a source is built to take
        // effect.
        return new DefaultDataFactory(context, httpFactory)
                .setListener(this).setLoadErrorPolicy(this.loadErrorPolicy);
    }

    public final DataSource.Factory createCacheDataSourceFactory(Context context, boolean useCache,
                                                                 Map<String, String> headers) {
        if (useCache) {
            // The shared cache can be null while its folder is locked; loading then falls back to
            // the uncached factory below.
            Cache cache = MediaCacheProvider.getInstance(context).getCache();
            if (cache != null) {
                return new CacheSourceFactory(
                        cache, createDataSourceFactory(context, headers), 2);
            }
        }
        return createDataSourceFactory(context, headers);
    }

    @Override
    public void setSourceId(String sourceId) {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            mediaSourceDelegate.setSourceId(sourceId);
        }
    }

    @Override
    public boolean isStreaming() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        return mediaSourceDelegate != null && mediaSourceDelegate.isStreaming();
    }

    @Override
    public boolean isActive() {
        return ListenerRegistry.isAttached(this);
    }

    @Override
    public Context getContext() {
        return this.appContext;
    }

    @Override
    public boolean isRunning() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        return mediaSourceDelegate != null && mediaSourceDelegate.isRunning();
    }

    public Track[] getPlaylistTracks() {
        SourceHelper sourceHelper = this.sourceHelper;
        if (sourceHelper != null) {
            return sourceHelper.getTracks();
        }
        return null;
    }

    public MediaSource createMediaSource(Context context, Uri uri, Map<String, String> headers,
                                         String tag, boolean cacheEnabled) {
        // Always builds a non-audio source.
        return createMediaSourceWithCache(context, uri, false, headers, tag, cacheEnabled);
    }

    @Override
    public int getLoadedCount() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            return mediaSourceDelegate.getLoadedCount();
        }
        return 0;
    }

    @Override
    public void onProgress(long progress) {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public int getAudioPadding() {
        EncryptIndex encryptIndex = this.encryptIndex;
        // An audio length of zero or less is reported as 0.
        if (encryptIndex != null && encryptIndex.getAudioAddLen() > 0) {
            return this.encryptIndex.getAudioAddLen();
        }
        return 0;
    }

    @Override
    public boolean isBuffering() {
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        return mediaSourceDelegate != null && mediaSourceDelegate.isBuffering();
    }

    @Override
    public void onBufferUpdate(long bufferedPosition) {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onBufferUpdate(bufferedPosition);
        }
    }


    public MediaSource createMediaSourceWithCache(Context context, Uri uri, boolean isAudio,
                                                  Map<String, String> headers, String tag, boolean cacheEnabled) {
        return buildMediaSource(context, uri,
                isCacheable(uri, cacheEnabled), isAudio, headers, tag);
    }

    @Override
    public void onPrepared() {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public MediaSource buildMediaSource(Context context, Uri uri, boolean useCache,
                                        boolean isAudio, Map<String, String> headers,
                                        String tag) {
        // Both arguments are required; if either is null, a NullPointerException is thrown before
        // any field changes.
        if (context == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        // Stored here so tryLoadEncryptIndex can tell remote sources from local ones.
        this.sourceUri = uri;
        int sourceType = getSourceType(uri);
        // A local file typed as HLS that is not a playlist is played as a progressive source
        if (2 == sourceType && UriUtil.isLocalPlaylist(uri)) {
            // If the file cannot be opened or read, it is treated like a failed check and also
            // becomes type 3. The reader is closed either way.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(uri.getPath())))) {
                if (!com.google.android.exoplayer2.source.hls.playlist.d.b(reader)) {
                    sourceType = 3;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sourceType = 3;
            } catch (IOException e) {
                e.printStackTrace();
                sourceType = 3;
            }
        }
        BaseMediaSource mediaSource = null;
        // Every type other than 2 loads progressively through a new SourceHelper, which supplies
        // the loader and later the tracks for getPlaylistTracks; this object receives the source's
        // events, and the tag is set on it.
        if (2 != sourceType) {
            SourceHelper sourceHelper = new SourceHelper();
            this.sourceHelper = sourceHelper;
            sourceHelper.setEnabled(true);
            mediaSource = new ProgressiveSource.Factory(
                    createCacheDataSourceFactory(context.getApplicationContext(), useCache, headers))
                    .setLoader(this.sourceHelper.createLoader(this)).createMediaSource(uri)
                    .setListener(this).setTag(tag);
        } else {
            // HLS sources get neither this object as a listener nor the tag.
            mediaSource = new HlsMediaSource.Factory(
                    createCacheDataSourceFactory(context.getApplicationContext(), useCache,
                            headers)).createMediaSource(uri);
        }
        // Audio sources are wrapped in f_2; all others are returned as built.
        return isAudio ? new com.google.android.exoplayer2.source.f_2(mediaSource) : mediaSource;
    }

    @Override
    public void unregisterListener() {
        ListenerRegistry.detach(this);
    }

    /**
     * Caching requires a URI with a scheme, the flag turned on, and a scheme that MemoryInfo
     * reports as remote.
     */
    public final boolean isCacheable(Uri uri, boolean cacheEnabled) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        if (!cacheEnabled) {
            return false;
        }
        return MemoryInfo.isRemoteScheme(scheme);
    }

    public boolean isEncryptIndexLoaded() {
        return this.encryptIndexReady;
    }

    @Override
    public long getVideoLength() {
        EncryptIndex encryptIndex = this.encryptIndex;
        if (encryptIndex != null) {
            return encryptIndex.getVideoLen();
        }
        return 0L;
    }

    // 字节读取回调
    @Override
    public void onBytesRead(long bytes) {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onBytesRead(bytes);
        }
    }

    // 分辨率变化
    @Override
    public void onResolutionChanged(int width, int height) {
        CorePlayer.EventListener2 listener = this.eventListener;
        if (listener != null) {
            listener.onResolutionChanged(width, height);
        }
    }

    public void setLoadErrorPolicy(LoadPolicyHolder.Policy policy) {
        this.loadErrorPolicy = policy;
    }

    public void setDelegate(MediaSourceDelegate mediaSourceDelegate) {
        this.delegate = mediaSourceDelegate;
    }

    /**
     * encryptIndex is set only here; hasEncryptIndex, getEncryptKeyCode, getAudioPadding,
     * getVideoLength and getEncryptVideoLength all read it.
     */
    public void setEncryptIndex(EncryptIndex encryptIndex) {
        this.encryptIndex = encryptIndex;
    }

    @Override
    public int getEncryptVideoLength() {
        EncryptIndex encryptIndex = this.encryptIndex;
        if (encryptIndex != null) {
            return encryptIndex.getEncryptVideoLen();
        }
        return 0;
    }

    @Override
    public boolean isCompleted() {
        return ListenerRegistry.isDone(this);
    }

    // 元数据准备完成
    @Override
    public void onMetadataReady(List<TrackMetadata> trackMetadataList) {
        // Unlike the other callbacks, metadata goes to the delegate rather than to the event
        // listener.
        MediaSourceDelegate mediaSourceDelegate = this.delegate;
        if (mediaSourceDelegate != null) {
            mediaSourceDelegate.onMetadataReady(trackMetadataList);
        }
    }
}
