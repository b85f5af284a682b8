/*
 * Rewrites webcal-scheme requests to https and passes them to the predicate callback. handle
 * rebuilds the RenviTro from the original URL with RenviTroCreator's suppliers, then replaces its
 * inner RenviTro with an https one; a null original URL passes the request through unchanged.
 */
package content.urlscheme

import timber.log.Timber

import app.renvitro.RenviTroCreator
import app.content.WebContentRequest
import app.renvitro.RenviTroImpl
import app.logging.AppLog
import app.routing.Route
import app.routing.matchesScheme
import content.pipeline.ContentRequestResult

/**
 * A [Route] that accepts URLs with the "webcal" scheme and passes them, with the scheme
 * changed to "https", to [predicate].
 */
internal class WebCalUrlSchemeContentRequestHandler(private val predicate: (WebContentRequest) -> Boolean) : Route {
  override fun matches(contentRequest: WebContentRequest): Boolean {
    val result = matchesScheme(contentRequest, "webcal")
    AppLog.debug("canHandleContentRequest: $result")
    return result
  }

  public override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
    val originalUrl = contentRequest.renviTro.originalUrl
    val appUrlSupplier = RenviTroCreator.getAppUrl
    val baseUrlSupplier = RenviTroCreator.getBaseUrl
    // RenviTroCreator's init must have set both suppliers; otherwise handle throws rather than
    // returning a result.
    if (appUrlSupplier == null || baseUrlSupplier == null) {
      throw Exception("RenviTroCreator.init() must be called before calling create()")
    }
    val renviTro = originalUrl?.let {
      RenviTroImpl(
        it,
        appUrlSupplier,
        baseUrlSupplier,
        RenviTroCreator.getApplicationId ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
      )
    }?.also { url ->
      url.innerRenviTro = url.innerRenviTro?.internalUri?.buildUpon()?.let { builder ->
        url.createRenviTro(builder.scheme("https").build().toString())
      } ?: url.innerRenviTro.also { Timber.w("RenviTro was not in a valid state before attempting to set scheme") }
    }
    val updatedContentRequest = if (renviTro != null) contentRequest.copy(renviTro = renviTro) else contentRequest
    // The predicate's boolean result is discarded, and the route reports Ignored either way.
    predicate(updatedContentRequest)
        return ContentRequestResult.Ignored
  }

}
