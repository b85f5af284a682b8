/*
 * Routes bridge requests whose target is navigation; the /back path calls the supplied goBack
 * callback, other paths do nothing, and handle returns Ignored either way.
 */
package app.garlelix

import app.content.WebContentRequest
import app.routing.Route
import content.pipeline.ContentRequestResult
import logging.log

class NavigationGarleLixHandler(
    private val goBack: () -> Unit,
): Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        val canHandle = contentRequest.isGarleLixRequest() && contentRequest.bridgeTarget == "navigation"
        log("canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        when (contentRequest.bridgePath) {
            "/back" -> {
                log("bridge calling back")
                // goBack runs synchronously on the calling thread; no dispatcher switch is made
                // here.
                goBack()
            }
        }
        return ContentRequestResult.Ignored
    }
}
