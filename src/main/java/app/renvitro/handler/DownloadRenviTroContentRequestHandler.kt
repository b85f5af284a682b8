/*
 * Claims requests flagged as downloads and lets the injected downloadFilter decide the result.
 * True yields Ignored, so the request counts as consumed, while false yields NotHandled with a
 * null message.
 */
package app.renvitro.handler

import app.content.WebContentRequest
import logging.Logger
import content.pipeline.ContentRequestResult
import app.routing.Route

internal class DownloadRenviTroContentRequestHandler(
    private val downloadFilter: (WebContentRequest) -> Boolean,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean = contentRequest.renviTro.isDownload.also {
        Logger.debug("canHandleContentRequest: $it")
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        // The filter runs for each handled download request, so any work it does happens before
        // the result is chosen.
        return if (downloadFilter(contentRequest)) {
            ContentRequestResult.Ignored
        } else {
            ContentRequestResult.NotHandled(contentRequest, null)
        }
    }
}
