/* Stand-in for the screen-cast module (a device, not rebuilt): told when the cast playback is destroyed. */
package casting;

public interface CastPlayDestroyListener {
    void onPlayDestroy();
}
