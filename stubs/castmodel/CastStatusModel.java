/* Stand-in for the screen-cast module (a device, not rebuilt): a cast player's status report. */
package castmodel;

public final class CastStatusModel {
}
