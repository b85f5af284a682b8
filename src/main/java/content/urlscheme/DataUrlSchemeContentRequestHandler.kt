/*
 * Matches requests whose scheme is data and answers each one with Consumed after logging it; the
 * URL itself is never loaded or opened here.
 */
package content.urlscheme

import app.content.WebContentRequest
import app.logging.AppLog
import app.routing.Route
import app.routing.logRequest
import app.routing.matchesScheme
import content.pipeline.ContentRequestResult

/**
 * A [Route] that accepts URLs with the "data" scheme.
 */
internal class DataUrlSchemeContentRequestHandler : Route {
  override fun matches(contentRequest: WebContentRequest): Boolean {
    val result = matchesScheme(contentRequest, "data")
    AppLog.debug("canHandleContentRequest: $result")
    return result
  }

    public override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        return ContentRequestResult.Consumed
    }

}
