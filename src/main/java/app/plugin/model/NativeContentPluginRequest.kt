/*
 * Wraps a single plugin URL as a request for native plugin content.
 */
package app.plugin.model

data class NativeContentPluginRequest(
    val url: PluginUrl,
)
