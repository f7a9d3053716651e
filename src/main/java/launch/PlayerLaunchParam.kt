package launch

import java.io.Serializable

/**
 * What PlayerActivity is opened for; type 1 plays the current screen-cast session.
 */
data class PlayerLaunchParam(val type: Int) : Serializable
