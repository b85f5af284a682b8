/*
 * Routes bridge requests whose target is console; on the /log path it writes the request's message
 * parameter to the app log. Other paths do nothing, and handle returns Ignored either way.
 */
package app.garlelix

import app.content.WebContentRequest
import app.routing.Route
import content.pipeline.ContentRequestResult
import logging.log

class ConsoleGarleLixHandler: Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        val canHandle = contentRequest.isGarleLixRequest() && contentRequest.bridgeTarget == "console"
        log("canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        when (contentRequest.bridgePath) {
            "/log" -> {
                val message = contentRequest.renviTro.getParameter("message")
                // Null or empty messages are skipped, so nothing blank is logged.
                if (message != null && message.length > 0) {
                    log(message)
                }
            }
        }
        return ContentRequestResult.Ignored
    }
}
