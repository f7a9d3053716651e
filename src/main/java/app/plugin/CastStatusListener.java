/*
 * Player status listener whose callbacks do nothing, so status updates that CastPlugin registers
 * for are received and dropped.
 */
package app.plugin;

import casting.CastPlayerStatusListener;
import castmodel.CastStatusModel;

final class CastStatusListener implements CastPlayerStatusListener {

    CastStatusListener() { }

    @Override
    public final void onSuccess(CastStatusModel castStatusModel) {
    }

    @Override
    public void onChangePlaybackState(int state) { }
}
