/*
 * start packs the PlayerLaunchParam into the intent under EXTRA_PARAM. The param must therefore be
 * a type Intent.putExtra accepts, such as Parcelable or Serializable.
 */
package com.dravovio.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import launch.PlayerLaunchParam

/**
 * The player screen, opened with the PlayerLaunchParam it plays.
 */
class PlayerActivity : Activity() {

    companion object {
        const val EXTRA_PARAM = "player_launch_param"

        fun start(context: Context, param: PlayerLaunchParam) {
            context.startActivity(Intent(context, PlayerActivity::class.java).putExtra(EXTRA_PARAM, param))
        }
    }
}
