package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * coil-video's VideoFrameDecoder calls the 5-argument getScaledFrameAtTime on SDK 30+, which
 * Robolectric's shadow lacks: this forwards it to the 4-argument form, else getFrameAtTime.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowRetrieverWithParams extends ShadowMediaMetadataRetriever {
    @Implementation(minSdk = 30)
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
        return frame != null ? frame : getFrameAtTime(timeUs, option);
    }
}
