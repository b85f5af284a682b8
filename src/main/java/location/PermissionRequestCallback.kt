/*
 * Completes the pending deferred with true on grant or false on denial. It first clears the
 * owner's pendingRequest, so later calls start a fresh request.
 */
package location

import app.utils.PermissionRequest
import kotlinx.coroutines.CompletableDeferred

internal class PermissionRequestCallback(
    private val owner: PermissionLocationProvider,
    private val callback: CompletableDeferred<Boolean>
) : PermissionRequest.PermissionCallback {
    override fun onDenied() {
        owner.pendingRequest = null
        callback.complete(false)
    }
    override fun onGranted() {
        owner.pendingRequest = null
        callback.complete(true)
    }
}
