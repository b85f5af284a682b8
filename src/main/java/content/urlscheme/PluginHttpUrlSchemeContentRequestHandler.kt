package content.urlscheme

import app.renvitro.RenviTroCreator
import app.content.WebContentRequest
import app.renvitro.RenviTroImpl
import app.renvitro.handler.PluginRenviTroContentRequestHandler
import app.logging.AppLog
import app.routing.Route
import app.routing.logRequest
import app.routing.matchesScheme
import androidx.appcompat.app.AppCompatActivity as AppActivity
import content.pipeline.ContentRequestResult
import kotlinx.coroutines.CoroutineScope

/**
 * A [Route] that accepts URLs with a "http" or "https" scheme that have a native plugin.
 *
 * Such requests are passed on to a [PluginRenviTroContentRequestHandler], which is created when
 * it is first needed.
 */
internal class PluginHttpUrlSchemeContentRequestHandler(
  private val coroutineScope: CoroutineScope,
  private val activityProvider: suspend () -> AppActivity,
  private val requestNativeContentFromPlugin: suspend (WebContentRequest) -> Unit,
) : Route {

  override fun matches(contentRequest: WebContentRequest): Boolean {
    val result = matchesScheme(contentRequest, "http", "https") &&
      contentRequest.renviTro.hasNativePlugin
    AppLog.debug("canHandleContentRequest: $result")
    return result
  }

  /**
   * Built on the first handle call, not at construction; matches never touches it.
   */
  private val lazyDelegate by lazy {
    PluginRenviTroContentRequestHandler(coroutineScope, activityProvider, requestNativeContentFromPlugin)
  }

    public override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        logRequest(contentRequest)
    val pluginUrl = contentRequest.renviTro.nativePluginName
    // Both values must be set before a RenviTroImpl can be built; if either is null, handle throws
    // instead of returning a result.
    val appUrlSupplier = RenviTroCreator.getAppUrl
    val baseUrlSupplier = RenviTroCreator.getBaseUrl
    if (appUrlSupplier == null || baseUrlSupplier == null) {
      throw Exception("RenviTroCreator.init() must be called before calling create()")
    }
    // A null pluginUrl leaves renviTro null and the !! below throws NullPointerException, so handle
    // requires a plugin URL.
    val renviTro = pluginUrl?.let {
      RenviTroImpl(
        it,
        appUrlSupplier,
        baseUrlSupplier,
        RenviTroCreator.getApplicationId ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
      )
    }
    val pluginContentRequest = contentRequest.copy(renviTro = renviTro!!)
    // The copy carries the plugin URL. If the delegate rejects it, the original request is
    // returned as NotHandled with no reason.
    return if (lazyDelegate.matches(pluginContentRequest)) {
      lazyDelegate.handle(pluginContentRequest)
    } else {
      ContentRequestResult.NotHandled(contentRequest, null)
    }
  }

}
