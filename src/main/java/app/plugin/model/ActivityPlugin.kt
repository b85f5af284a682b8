package app.plugin.model

/**
 * A plugin activity, started for links that name it.
 */
class ActivityPlugin(name: String, version: String?, @JvmField val activityClass: Class<*>) :
    PluginInfo(name, version, activityClass) {
    /** The same activity class, under the name the web bridge plugins use. */
    @JvmField val pluginClass: Class<*> = activityClass
}
