/* Stand-in for the screen-cast module (a device, not rebuilt): told when a cast device connects or disconnects. */
package casting;

import castmodel.CastDevice;

public interface CastConnectListener {
    void onConnected(CastDevice castDevice);

    void onDisconnected(CastDevice castDevice);
}
