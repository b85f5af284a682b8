package app.plugin.model

/**
 * Implemented by plugin services that want to hear when an activity of the app starts.
 */
interface ServicePluginMarker {
    fun onActivityStarted()
}
