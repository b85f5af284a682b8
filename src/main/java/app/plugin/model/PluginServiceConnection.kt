package app.plugin.model

import android.app.Service
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Keeps [plugin]'s service while it is bound. A plugin service hands itself out through a binder
 * that is a [Provider].
 */
class PluginServiceConnection(private val plugin: ServicePlugin) : ServiceConnection {
    fun interface Provider {
        fun getService(): Service
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        plugin.service = (binder as? Provider)?.getService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        plugin.service = null
    }
}
