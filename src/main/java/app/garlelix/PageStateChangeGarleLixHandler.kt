package app.garlelix

import app.content.WebContentRequest
import app.renvitro.MutableRenviTro
import app.routing.Route
import content.pipeline.ContentRequestResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import logging.log

class PageStateChangeGarleLixHandler(
    private val coroutineScope: CoroutineScope,
    private val pageStateChangeGarleLixRenviTro: MutableSharedFlow<MutableRenviTro>,
): Route {

    override fun matches(contentRequest: WebContentRequest): Boolean {
        // Matches only the exact page target with the /statechange path; /ready on the same target
        // is PageReadyGarleLixHandler's.
        val canHandle = contentRequest.isGarleLixRequest() &&
            contentRequest.bridgeTarget == "page" &&
            contentRequest.bridgePath == "/statechange"
        log("canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        // The URL is passed to pageStateChangeGarleLixRenviTro inside a launched coroutine, so
        // handle returns INTERCEPTED without waiting for it.
        coroutineScope.launch {
            pageStateChangeGarleLixRenviTro.emit(contentRequest.renviTro)
        }
        return ContentRequestResult.Ignored
    }
}
