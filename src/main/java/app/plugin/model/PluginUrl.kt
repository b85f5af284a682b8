package app.plugin.model

import app.renvitro.MutableRenviTro

/**
 * A URL that opens a native plugin: the plugin's name (PluginRegistry.toPluginUrl) and the URL it
 * was read from. Either may be missing, depending on which constructor made it.
 */
data class PluginUrl(val pluginName: String?, val url: MutableRenviTro?) {
    constructor(pluginName: String) : this(pluginName, null)
    constructor(url: MutableRenviTro) : this(null, url)
}
