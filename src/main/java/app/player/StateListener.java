/*
 * Declares a small set of playback callbacks and queries. PlayerListener declares every one of
 * these signatures except getCurrState, which PlayerEventListener declares instead.
 */
package app.player;

import com.dravovio.bpl.common.TrackMetadata;

import java.util.List;

public interface StateListener {
    int getCurrState();

    boolean isLooping();

    void onPlayError(String msg);

    boolean isBuffering();

    boolean shouldShowLoading();

    boolean shouldInterceptPlay();

    void onVideoSizeChanged(int width, int height);

    void onMediaChanged(String url);

    void onMetadataLoaded(List<TrackMetadata> metadata);

    void onStop();

    boolean canSeek();

    void onPrepared();

    int getBufferedPercent();
}
