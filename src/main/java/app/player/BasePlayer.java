/*
 * Gives Player implementations a base that holds the Android context, the last known duration and
 * position, and six listener slots. Most Player queries and setters are answered by passing this
 * player to PlayerDefaults, which returns fixed values, so a subclass overrides whichever it
 * actually supports. Listeners are set one at a time through the setters, and release drops all of
 * them together.
 */
package app.player;

import android.content.Context;

import com.dravovio.library.encrypt.EncryptIndex;

import java.util.List;

import attachment.Attachment;
import drm.DrmConfig;
import media.DataSource;
import media.MediaTrack;

/**
 * Abstract because it leaves the surface, transport and state methods of Player, such as
 * getSurfaceType, start and getState, for subclasses to implement.
 */
public abstract class BasePlayer implements Player {
    public Context context;
    /**
     * duration and currentPosition are returned as-is by getDuration and getCurrentPosition. This
     * class writes them only in release, where it sets both to 0, so they stay 0 unless a subclass
     * assigns them.
     */
    public int duration;
    public int currentPosition;

    public OnDestroyListener destroyListener;
    /**
     * Holds an InfoListener despite the name; it is not the PlayerListener interface.
     */
    public InfoListener playerListener;
    public ViewListener viewListener;
    public StatusListener statusListener;
    public ControlListener controlListener;
    public Observer observer;

    public BasePlayer(Context context) {
        this.context = context;
    }

    /**
     * onReset and onStop are empty hooks a subclass may override. Player does not declare them,
     * and nothing in this class calls them.
     */
    public void onReset() {

    }

    public void onStop() {

    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setDestroyListener(OnDestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setPlayerListener(InfoListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public boolean isBuffering() {
        // PlayerDefaults answers false here, so a subclass that does buffer must override this.
        return PlayerDefaults.isBuffering(this);
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isTrackSupported(int track) {
        return PlayerDefaults.isTrackSupported(this, track);
    }

    @Override
    public void setEncryptIndex(EncryptIndex encryptIndex) {
        PlayerDefaults.setEncryptIndex(this, encryptIndex);
    }

    @Override
    public MediaTrack getAudioTrack() {
        return PlayerDefaults.getAudioTrack(this);
    }

    @Override
    public MediaTrack getVideoTrack() {
        return PlayerDefaults.getVideoTrack(this);
    }

    @Override
    public DataSource getDataSource() {
        return PlayerDefaults.getDataSource(this);
    }

    @Override
    public void setDataSource(String dataSource) {
        PlayerDefaults.setDataSource(this, dataSource);
    }

    @Override
    public List<Attachment> getAttachments() {
        return PlayerDefaults.getAttachments(this);
    }

    @Override
    public long getBufferedPosition() {
        return PlayerDefaults.getBufferedPosition(this);
    }

    @Override
    public boolean isCodecSupported(String codec) {
        return PlayerDefaults.isCodecSupported(this, codec);
    }

    @Override
    public boolean isMimeTypeSupported(String mimeType) {
        return PlayerDefaults.isMimeTypeSupported(this, mimeType);
    }

    @Override
    public void setDrmInfo(DrmConfig.DrmKeyRequest drmInfo) {
        PlayerDefaults.setDrmInfo(this, drmInfo);
    }

    @Override
    public void setMuted(boolean mute) {
        PlayerDefaults.setMuted(this, mute);
    }

    @Override
    public void onPrepare() {
        PlayerDefaults.onPrepare(this);
    }

    @Override
    public int getRetryCount() {
        return PlayerDefaults.getRetryCount(this);
    }

    @Override
    public int getPlaybackState() {
        // PlayerDefaults returns 1 for every player, without reading any state, until a subclass
        // overrides this.
        return PlayerDefaults.getPlaybackState(this);
    }

    @Override
    public void release() {
        // Resets the cached timing first, so getDuration and getCurrentPosition return 0 after
        // release.
        duration = 0;
        currentPosition = 0;
        // onDestroy must run before clearListeners, because clearListeners nulls destroyListener
        // and the callback would otherwise be lost.
        if (null != destroyListener) {
            destroyListener.onDestroy();
        }
        clearListeners();
    }

    /**
     * Being final, this cannot be overridden. It nulls all six listener slots, including
     * destroyListener, so none of these fields keeps a listener referenced afterwards.
     */
    public final void clearListeners() {
        this.playerListener = null;
        this.statusListener = null;
        this.controlListener = null;
        this.observer = null;
        this.viewListener = null;
        this.destroyListener = null;
    }
}
