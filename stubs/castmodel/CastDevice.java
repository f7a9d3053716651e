/* Stand-in for the screen-cast module (a device, not rebuilt): a cast device, by name. */
package castmodel;

public final class CastDevice {
    public final String name;

    public CastDevice(String name) {
        this.name = name;
    }
}
