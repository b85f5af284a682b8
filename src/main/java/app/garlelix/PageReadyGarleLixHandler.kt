package app.garlelix

import app.content.WebContentRequest
import app.routing.Route
import content.pipeline.ContentRequestResult
import logging.log

class PageReadyGarleLixHandler(): Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        // Matches only the exact page target with the /ready path; /statechange on the same target
        // is PageStateChangeGarleLixHandler's.
        val canHandle = contentRequest.isGarleLixRequest() &&
            contentRequest.bridgeTarget == "page" &&
            contentRequest.bridgePath == "/ready"
        log("canHandleContentRequest: $canHandle")
        return canHandle
    }

    /**
     * Nothing beyond a log line happens; the request is still intercepted.
     */
    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        log("webview client ready")
        return ContentRequestResult.Ignored
    }
}
