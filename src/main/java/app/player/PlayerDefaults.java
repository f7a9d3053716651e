/*
 * Supplies fixed fallback answers for Player methods: each method ignores its player argument and
 * either does nothing or returns a constant (false, 0, 0L, 1 or null). BasePlayer forwards to
 * these, so these values are what a subclass reports until it overrides the method.
 */
package app.player;

import com.dravovio.library.encrypt.EncryptIndex;

import java.util.List;

import attachment.Attachment;
import drm.DrmConfig;
import media.DataSource;
import media.MediaTrack;

/**
 * Default behaviour shared by {@link Player} implementations.
 */
public final class PlayerDefaults {

    public static int getPlaybackState(Player player) {
        return 1;
    }

    public static boolean isTrackSupported(Player player, int type) {
        return false;
    }

    /**
     * The track and data-source getters return null, so callers must null-check before using the
     * result.
     */
    public static MediaTrack getAudioTrack(Player player) {
        return null;
    }

    public static MediaTrack getVideoTrack(Player player) {
        return null;
    }

    public static DataSource getDataSource(Player player) {
        return null;
    }

    public static void setDataSource(Player player, String dataSource) {

    }

    /**
     * Returns null rather than an empty list, so callers that iterate attachments must check for
     * null first.
     */
    public static List<Attachment> getAttachments(Player player) {
        return null;
    }

    public static long getBufferedPosition(Player player) {
        return 0L;
    }

    public static boolean isCodecSupported(Player player, String codec) {
        return false;
    }

    public static boolean isMimeTypeSupported(Player player, String mimeType) {
        return false;
    }

    public static void setDrmInfo(Player player, DrmConfig.DrmKeyRequest drmInfo) {
    }

    public static void setMuted(Player player, boolean muted) {
    }

    public static void onPrepare(Player player) {
    }

    public static int getRetryCount(Player player) {
        return 0;
    }

    public static void setEncryptIndex(Player player, EncryptIndex encryptIndex) {

    }

    public static boolean isBuffering(Player player) {
        return false;
    }
}
