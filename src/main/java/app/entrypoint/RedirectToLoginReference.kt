/*
 * Wraps a MutableRenviTro and its absolute URL into a WebContentRequest and sends it to the first
 * visible target: the secondary viewer, then the login result source, otherwise the offline
 * notice's load. absoluteUrl must be non-null or the !! throws.
 */
package app.entrypoint

import app.renvitro.MutableRenviTro
import app.content.WebContentRequest
import app.auth.HttpRequestParams

internal class RedirectToLoginReference(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<MutableRenviTro, Unit> {
    override fun invoke(url: MutableRenviTro) {
        val renviTro = url
        val absoluteUrl = renviTro.absoluteUrl
        val params = HttpRequestParams(absoluteUrl!!)
        val request = WebContentRequest(renviTro, params)
        if (dependencies.getSecondaryViewer().isShowing()) {
            dependencies.getSecondaryViewer().show(request)
        } else if (dependencies.getLoginResultSource().isShowing()) {
            dependencies.getLoginResultSource().show(request)
        } else {
            dependencies.getOfflineNotice().load(request)
        }
    }
}
