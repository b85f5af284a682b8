/*
 * Matches kgonative-scheme requests. For host resetserver it calls the injected
 * nativeServerProvider callback and returns Ignored; any other host yields NotHandled with a
 * reason message.
 */
package content.urlscheme

import app.content.WebContentRequest
import app.logging.AppLog
import app.routing.Route
import app.routing.matchesScheme
import content.pipeline.ContentRequestResult

/**
 * A [Route] that accepts URLs with a "kgonative" scheme.
 *
 * This [Route] currently only handles URLs with host "resetserver".
 */
internal class KgoNativeUrlSchemeContentRequestHandler(private val nativeServerProvider: () -> Unit) : Route {

  override fun matches(contentRequest: WebContentRequest): Boolean {
    val result = matchesScheme(contentRequest, "kgonative")
    AppLog.debug("canHandleContentRequest: $result")
    return result
  }

    public override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
    // The host is compared with ==, so it must equal resetserver exactly.
    return if (contentRequest.renviTro.host == "resetserver") {
            // The callback runs before a result is built, so an exception it throws leaves handle
            // without a result.
            nativeServerProvider()
      ContentRequestResult.Ignored
    } else {
      ContentRequestResult.NotHandled(
        contentRequest = contentRequest,
        "KGO native scheme URLs are only handled when the host is 'resetserver'"
      )
    }
  }

}
