/*
 * Builds content request intakes and connects a content stack back to its intake. createIntake
 * turns an optional renviTro with an external URL into the intake's first request.
 * configContentStackAndContentIntake collects the stack's updates in coroutineScope and keeps only
 * those of type 2 through FilteredFlow. It then clears the lookup entries for removed requests and
 * sends the now-current request back into the intake, with web requests marked as error events.
 */
package content.pipeline

import app.auth.HttpRequestParams
import app.content.ContentEvent
import app.content.RequestHandlerInterceptPair
import app.content.WebContentRequest
import app.renvitro.MutableRenviTro
import app.routing.Route
import content.stack.ContentRequestViewModelLookup
import content.stack.ContentStack
import content.stack.ContentStackUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The tab and modal lookups are held separately; only the modal one is exposed, through
 * contentStackConfig.
 */
class ContentRequestPipelineCreator internal constructor(
  private val coroutineScope: CoroutineScope,
  internal val viewModelFactory: (isRoot: Boolean) -> ContentStack,
  internal val contentRequestSelector: (ContentStack) -> RequestHandlerInterceptPair,
  internal val onRequestCompleted: (ContentStack) -> RequestHandlerInterceptPair,
  private val tabContentRequestViewModelLookup: ContentRequestViewModelLookup,
  private val modalContentRequestViewModelLookup: ContentRequestViewModelLookup,
  ) {

  /**
   * The lookup of the modal pipeline, which the modal presenter hands to
   * configContentStackAndContentIntake.
   */
  internal val contentStackConfig: ContentRequestViewModelLookup
    get() = modalContentRequestViewModelLookup

  fun createIntake(contentRequestHandler: Route, renviTro: MutableRenviTro?): ContentRequestIntake {
    // An initial request exists only when renviTro and its externalUrl are both non-null.
    val initialRequest: WebContentRequest? = renviTro?.let { contentRequestInfo ->
      contentRequestInfo.externalUrl?.let { url ->
        WebContentRequest(
          renviTro = contentRequestInfo,
          requestParams = HttpRequestParams(requestUrl = url),
          contentStackManipulation = when (contentRequestInfo.navigationParent) {
            "none" -> ContentEvent.RefreshEvent
            else -> ContentEvent.LoadedEvent
          },
        )
      }
    }

    // The intake emits the initial request as it is built, so the first collector of its flow
    // receives it without any call to handle.
    return ContentRequestIntake(contentRequestHandler, initialRequest)
  }

  /**
   * Each call launches a new collector that runs until coroutineScope is cancelled, so a second
   * call for the same stack adds a second collector; the results of intake.handle are discarded.
   */
  fun configContentStackAndContentIntake(contentStack: ContentStack, intake: ContentRequestIntake, lookup: ContentRequestViewModelLookup) {
    FilteredFlow(contentStack.stackFlow.filterNotNull()).onEach { contentRequestUpdate ->
        lookup.removeEntries(contentRequestUpdate.removedContentRequests)
        val contentRequest = contentRequestUpdate.currentContentRequest
        if (contentRequest is WebContentRequest) {
          // The copy sets the referrer to the request itself, which also keeps handle from
          // replacing it with the intake's last emitted request.
          val errorContentEvent = contentRequest.copy(
            contentStackManipulation = ContentEvent.ErrorEvent,
            referringContentRequest = contentRequest
          )
          intake.handle(errorContentEvent)
        } else {
          intake.handle(contentRequest)
        }
      }.launchIn(coroutineScope)

  }

  /**
   * Wraps each downstream collector so only updates whose type is 2 reach it, working like a
   * filter on the source flow.
   */
  private class FilteredFlow(private val source: Flow<ContentStackUpdate>) : Flow<ContentStackUpdate> {

    override suspend fun collect(collector: FlowCollector<ContentStackUpdate>) {
      source.collect(FilteredCollector(collector))
    }

    private class FilteredCollector(private val downstream: FlowCollector<ContentStackUpdate>) :
      FlowCollector<ContentStackUpdate> {
      override suspend fun emit(value: ContentStackUpdate) {
        // only pop updates are passed on
        if (value.type == 2) {
          downstream.emit(value)
        }
      }
    }
  }
}
