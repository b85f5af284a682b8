package content.urlscheme

import app.content.ContentConfigHolder
import app.content.WebContentRequest
import app.content.WebRequestObserver
import app.logging.AppLog
import app.routing.Route
import app.routing.logRequest
import app.routing.matchesScheme
import content.pipeline.ContentRequestResult
import content.stack.ContentStack

/**
 * The [Route] that adds `http` and `https` requests without a native plugin to the content stack.
 */
internal class WebContentHttpUrlSchemeContentRequestHandler(
  private val contentStack: ContentStack,
  private val javaScriptPostInterceptHelper: WebRequestObserver,
) : Route {
  override fun matches(contentRequest: WebContentRequest): Boolean {
    val renviTro = contentRequest.renviTro
    val result = matchesScheme(contentRequest, "http", "https") && !renviTro.hasNativePlugin
    AppLog.debug("canHandleContentRequest: $result")
    return result
  }

  public override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
    logRequest(contentRequest)
    // isDirty is true for a pending GET or when the URL equals the observer's resolvedUrl.
    // isGetRequest is then cleared so it counts for this request only.
    javaScriptPostInterceptHelper.isDirty = javaScriptPostInterceptHelper.isGetRequest || contentRequest.renviTro.externalUrl == javaScriptPostInterceptHelper.resolvedUrl
    javaScriptPostInterceptHelper.isGetRequest = false
    // A null stack state counts as non-external current content, so the request is added.
    val state = contentStack.stackState.value
    // An external request over external current content is consumed, unless its initiator is 1
    return if (state?.currentContentRequest?.isExternal() != true || !contentRequest.isExternal() || contentRequest.requestInitiator == 1) {
      ContentRequestResult.AddToContentStack(contentRequest, javaScriptPostInterceptHelper.isDirty)
    } else {
      ContentRequestResult.Consumed
    }
  }

  /**
   * A parameter _renvitro_externalbrowser of "1" makes an external URL count as not external.
   */
  private fun ContentConfigHolder.isExternal(): Boolean {
    val renviTro = parameters
    return renviTro?.isExternal == true && renviTro.getParameter("_renvitro_externalbrowser") != "1"
  }

}
