/*
 * Stand-in for the screen-cast module (a device, not rebuilt): the cast context keeps its listeners
 * and the connected device. No device is found on its own; test code connects and disconnects one
 * and ends the cast playback, and the listeners are told.
 */
package casting;

import castmodel.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    private final List<CastConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<CastPlayerStatusListener> playerStatusListeners = new CopyOnWriteArrayList<>();
    private final List<CastPlayDestroyListener> playDestroyListeners = new CopyOnWriteArrayList<>();
    private CastDevice connectedDevice;

    public void addOnCastConnectListener(CastConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeOnCastConnectListener(CastConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addOnCastPlayerStatusListener(CastPlayerStatusListener listener) {
        playerStatusListeners.add(listener);
    }

    public void removeOnCastPlayerStatusListener(CastPlayerStatusListener listener) {
        playerStatusListeners.remove(listener);
    }

    public void addOnCastPlayDestroyListener(CastPlayDestroyListener listener) {
        playDestroyListeners.add(listener);
    }

    public void removeOnCastPlayDestroyListener(CastPlayDestroyListener listener) {
        playDestroyListeners.remove(listener);
    }

    /** Registers this context's listeners on another context too. */
    public void handOverListeners(CastContext other) {
        other.connectListeners.addAll(connectListeners);
        other.playerStatusListeners.addAll(playerStatusListeners);
        other.playDestroyListeners.addAll(playDestroyListeners);
    }

    public boolean isConnectedDevice() {
        return connectedDevice != null;
    }

    public void connect(CastDevice device) {
        connectedDevice = device;
        for (CastConnectListener listener : connectListeners) {
            listener.onConnected(device);
        }
    }

    public void disconnect() {
        CastDevice device = connectedDevice;
        connectedDevice = null;
        for (CastConnectListener listener : connectListeners) {
            listener.onDisconnected(device);
        }
    }

    public void destroyPlay() {
        for (CastPlayDestroyListener listener : playDestroyListeners) {
            listener.onPlayDestroy();
        }
    }
}
