package app.plugin.model

/**
 * What a plugin hands back: a URL to open (RenviTroResult) or native content (NativeContentResult);
 * collectPluginResult passes it on.
 */
sealed class PluginResult
