package app.plugin.model

import android.os.Bundle

/**
 * A plugin component declared in the manifest with com.welbemex.PluginName and
 * com.welbemex.PluginVersion meta-data.
 */
abstract class PluginInfo(
    @JvmField val name: String,
    @JvmField val version: String?,
    @JvmField val componentClass: Class<*>
) {
    /**
     * Parameters of the last URL this plugin was looked up for (see PluginRegistry.getPluginForUrl).
     */
    @JvmField var params: Bundle? = null
}
