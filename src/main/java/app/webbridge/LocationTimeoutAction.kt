package app.webbridge

import app.utils.DialogHelper
import error.LocationError
import logging.Log2
import androidx.appcompat.app.AppCompatActivity

/**
 * Action that is performed on the Activity after a timeout while waiting for a location result.
 */
internal class LocationTimeoutAction(
    private val callbackHost: JavaScriptCallbackHost,
    private val handler: WebBridgeGeolocationHandler
) : (AppCompatActivity) -> Unit {

    /**
     * Shows the error dialog first, then reports the same error to JavaScript under the handler's
     * callbackId.
     */
    override fun invoke(activity: AppCompatActivity) {
        val error = LocationError.fromLocationCode(253)
        // A null detail is shown as an empty string.
        DialogHelper.showOkDialog(activity, error.message, error.detail ?: "", null)

        Log2.debug("Calling JavaScript callback after location timeout")
        callbackHost.sendPayload(JavaScriptCallbackPayload(handler.callbackId, error = error))
    }
}
