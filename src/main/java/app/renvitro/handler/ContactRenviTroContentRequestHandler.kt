/*
 * Handles contact-type requests by opening the external URL through IntentLauncher with the
 * supplied Context. handle returns Ignored right after that call, without checking any outcome.
 */
package app.renvitro.handler

import android.content.Context
import app.content.WebContentRequest
import logging.Logger
import content.pipeline.ContentRequestResult
import app.routing.Route
import app.utils.IntentLauncher

internal class ContactRenviTroContentRequestHandler(
    private val context: Context,
) : Route {

    override fun matches(contentRequest: WebContentRequest): Boolean = contentRequest.renviTro.isContactType.also {
        Logger.debug("canHandleContentRequest: $it")
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        checkCanHandle(contentRequest)
        IntentLauncher.openUrl(context, contentRequest.renviTro.externalUrl)

        return ContentRequestResult.Ignored
    }
}
