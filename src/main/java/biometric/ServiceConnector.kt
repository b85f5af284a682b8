package biometric

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection

/**
 * Keeps the browser's custom-tabs service bound while the login tab's activity is started, so the
 * login tab opens warm. The activity unbinds connection in onStop.
 */
class ServiceConnector {
    @JvmField
    var connection: ServiceConnection? = null

    @JvmField
    var boundService: CustomTabsClient? = null

    fun bind(context: Context) {
        val browser = CustomTabsClient.getPackageName(context, null) ?: return
        val serviceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                boundService = client
                client.warmup(0)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                boundService = null
            }
        }
        if (CustomTabsClient.bindCustomTabsService(context, browser, serviceConnection)) {
            connection = serviceConnection
        }
    }
}
