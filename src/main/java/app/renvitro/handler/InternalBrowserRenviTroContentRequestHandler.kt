/*
 * Sends http requests whose _renvitro_nativebrowser parameter equals "internal" to the injected
 * internalBrowserAction and reports them as Ignored.
 */
package app.renvitro.handler

import app.content.WebContentRequest
import logging.Logger
import content.pipeline.ContentRequestResult
import app.routing.Route

internal class InternalBrowserRenviTroContentRequestHandler(
    private val internalBrowserAction: (WebContentRequest) -> Unit,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        return (contentRequest.renviTro.isHttp
                && "internal" == contentRequest.renviTro.getParameter("_renvitro_nativebrowser")).also {
            Logger.debug("canHandleContentRequest: $it")
        }
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        internalBrowserAction(contentRequest)
        return ContentRequestResult.Ignored
    }
}
