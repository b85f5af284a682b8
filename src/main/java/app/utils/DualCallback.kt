/*
 * Runs the primary lambda when permission is granted and the secondary when denied; either may be
 * null.
 */
package app.utils

class DualCallback(
    private val primaryAction: (() -> Unit)?,
    private val secondaryAction: (() -> Unit)?
): PermissionRequest.PermissionCallback {

    override fun onDenied() {
        secondaryAction?.invoke()
    }

    override fun onGranted() {
        primaryAction?.invoke()
    }
}
