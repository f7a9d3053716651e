/* Stand-in for the screen-cast module (a device, not rebuilt): told of the cast player's status. */
package casting;

import castmodel.CastStatusModel;

public interface CastPlayerStatusListener {
    void onSuccess(CastStatusModel castStatusModel);

    void onChangePlaybackState(int state);
}
