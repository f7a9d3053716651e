package al

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The remote-config document, loaded by RemoteInitializer: a JSON object of groups, each an object
 * of configs, each an object of values, e.g.
 * {"app_ad_control": {"app_back_interstitial": {"stay_time": 10}}}. Before a document is loaded,
 * or for anything it does not hold, the callers' defaults apply.
 */
object RemoteConfig {
    private var document: JsonObject? = null

    fun load(json: String?) {
        document = json?.let { JsonParser.parseString(it).asJsonObject }
    }

    fun getConfig(group: String, key: String): Config =
        Config(document?.getAsJsonObject(group)?.getAsJsonObject(key))

    class Config(private val values: JsonObject?) {
        fun getInt(name: String, default: Int): Int = values?.get(name)?.asInt ?: default
    }
}
