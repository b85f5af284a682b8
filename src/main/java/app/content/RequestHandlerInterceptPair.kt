package app.content

import app.routing.Route

/**
 * What a pipeline is built from: the route chain its intake hands requests to, and the observer
 * of the page's intercepted form posts that the same chain reads.
 */
data class RequestHandlerInterceptPair(
    val intakeSource: Route,
    val pipelineTarget: WebRequestObserver
)
