@file:JvmName("RouteExtensions")

package app.routing

import app.content.WebContentRequest
import timber.log.Timber

/**
 * True when the scheme of the request's link is one of the given schemes.
 */
fun matchesScheme(contentRequest: WebContentRequest, vararg schemes: String): Boolean =
    contentRequest.renviTro.scheme in schemes

/**
 * Logs that this route handles the request.
 */
fun Route.logRequest(contentRequest: WebContentRequest) {
    Timber.d("%s handles %s", javaClass.simpleName, contentRequest)
}

/**
 * Fails for a request no route could handle.
 */
fun unhandledRequest(route: Route, contentRequest: WebContentRequest): Nothing =
    throw IllegalStateException("${route.javaClass.simpleName} cannot handle $contentRequest")
