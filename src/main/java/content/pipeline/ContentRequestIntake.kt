/*
 * Accepts content requests, sends web ones through a Route, and publishes each request that should
 * go on the content stack to a shared flow. The flow replays its latest value. [handle] reads the
 * current request from that replay cache to use as the referrer of a new web request. A collector
 * that subscribes late still gets the newest request, including the optional initial one emitted
 * at construction.
 */
package content.pipeline

import app.content.ContentConfigHolder
import app.content.NativeContentRequest
import app.content.WebContentRequest
import app.routing.Route
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import log.Log

class ContentRequestIntake internal constructor(
  private val contentRequestHandler: Route,
  initialRequest: WebContentRequest?
) {
  /**
   * A replay of one plus an extra buffer of Int.MAX_VALUE means tryEmit does not wait for slow
   * collectors, so it can be called here and in handle outside a coroutine.
   */
  private val mutableFlow: MutableSharedFlow<ContentConfigHolder> =
    MutableSharedFlow<ContentConfigHolder>(1, Int.MAX_VALUE).apply {
      initialRequest?.also {
        tryEmit(it)
      }
    }

  val flow: SharedFlow<ContentConfigHolder> = mutableFlow.asSharedFlow()

  /** The same flow, under the name the modal dialog collects. */
  val requests: SharedFlow<ContentConfigHolder>
    get() = flow

  /** Hands a request to [handle], as the content runner does for a 600 response's Location. */
  fun accept(contentRequest: ContentConfigHolder): ContentRequestResult = handle(contentRequest)

  fun handle(contentRequest: ContentConfigHolder): ContentRequestResult {
    Log.debug("handleContentRequest() $contentRequest")

    // A web request without a referrer takes the last emitted request as its referrer; before
    // anything is emitted the replay cache is empty and the referrer stays null.
    val request = if (contentRequest is WebContentRequest && contentRequest.referringContentRequest == null) {
      contentRequest.copy(referringContentRequest = flow.replayCache.lastOrNull())
    } else {
      contentRequest
    }
    return when (request) {
      is NativeContentRequest -> {
        mutableFlow.tryEmit(request)
        ContentRequestResult.AddToContentStack(contentRequest = request)
      }
      is WebContentRequest -> {
        // A request the route does not match and a null result from the route both become
        // NotHandled. Only an AddToContentStack result is emitted, and it emits the result's own
        // request, which may differ from the one passed in.
        if (contentRequestHandler.matches(request)) {
          contentRequestHandler.handle(request).also {
            if (it is ContentRequestResult.AddToContentStack) {
              mutableFlow.tryEmit(it.contentRequest)
            }
          } ?: ContentRequestResult.NotHandled(request)
        } else {
          ContentRequestResult.NotHandled(request)
        }
      }
    }
  }

}
