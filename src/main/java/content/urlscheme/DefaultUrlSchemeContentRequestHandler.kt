/*
 * Acts as a catch-all route: it matches every request, hands the request's external URL to openUrl
 * with the application context, and reports the request as Ignored.
 */
package content.urlscheme

import android.content.Context
import app.content.WebContentRequest
import app.logging.AppLog
import app.routing.Route
import app.utils.IntentLauncher.openUrl
import content.pipeline.ContentRequestResult

/**
 * A [Route] that accepts any URL and opens it with [openUrl].
 */
class DefaultUrlSchemeContentRequestHandler(context: Context) : Route {
  /**
   * The application context is kept rather than the one passed in, so this route holds no
   * reference to an activity.
   */
  private val context: Context = context.applicationContext

    public override fun matches(contentRequest: WebContentRequest): Boolean {
        AppLog.debug("canHandleContentRequest: true")
        return true
    }

  public override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        openUrl(context, contentRequest.renviTro.externalUrl)
    return ContentRequestResult.Ignored
  }

}
