package app.plugin.model

import android.app.Service

/**
 * A plugin service, bound when the application starts. [service] is set while it is connected.
 */
class ServicePlugin(name: String, version: String?, componentClass: Class<out Service>) :
    PluginInfo(name, version, componentClass) {
    @JvmField var service: Service? = null
    @JvmField var connection: PluginServiceConnection? = null
}
