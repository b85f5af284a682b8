/*
 * A plugin result that carries a URL to load and a modal flag, which defaults to false.
 */
package app.plugin.model

data class RenviTroResult(val resultUrl: PluginUrl, val isShowModally: Boolean = false) : PluginResult()
