package app.webbridge

import app.activity.ActionClickListener
import app.utils.DialogHelper
import androidx.appcompat.app.AppCompatActivity

/**
 * Action that is performed on the Activity when location services are disabled.
 */
internal class LocationPermissionAction(private val handler: WebBridgeGeolocationHandler, private val callbackHost: JavaScriptCallbackHost) : (AppCompatActivity) -> Unit {

    /**
     * Only shows the settings dialog and sends nothing to JavaScript itself; the handler and host
     * go to the listener.
     */
    override fun invoke(activity: AppCompatActivity) {
        DialogHelper.showLocationServicesDialog(
            activity,
            ActionClickListener(handler, callbackHost, 1)
        )
    }
}
