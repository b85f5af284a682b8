/*
 * Combines routes into one, delegating each request to the first route in list order whose matches
 * accepts it.
 */
package app.routing

import app.content.WebContentRequest
import content.pipeline.ContentRequestResult

class ChainRouter(val handlers: List<Route>) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        return findRoute(contentRequest) != null
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult? {
        // Only the first matching route handles the request. If it returns null, later matching
        // routes are not tried and the request goes to unhandledRequest.
        val route: Route? = findRoute(contentRequest)
        if (route != null) {
            val result = route.handle(contentRequest)
            if (result != null) {
                return result
            }
        }
        // No route produced a result for the request.
        unhandledRequest(this, contentRequest)
    }

    private fun findRoute(contentRequest: WebContentRequest): Route? {
        for (route in handlers) {
            if (route.matches(contentRequest)) return route
        }
        return null
    }
}
