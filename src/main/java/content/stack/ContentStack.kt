/*
 * Keeps a navigation stack of content requests and publishes each change as flows. Every change
 * goes through applyAction, which reads the current stack from stackState (null counts as empty),
 * builds the next ContentStackUpdate for the action and writes it back. stackSize and
 * stackContents are derived from that state through wrapper flows that skip the initial null, so
 * they start at 0 and an empty list. As a Condition, test reports whether there is anything to pop
 * and launches the pop in the stack's scope.
 */
package content.stack

import app.content.Condition
import app.content.ContentConfigHolder
import app.content.ContentEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import navigation.resolver.NavigationResolver

class ContentStack(
    private val coroutineScope: CoroutineScope,
    private val resolver: NavigationResolver,
) : Condition {

    /** The scope the stack's own updates run in; callers launch stack changes in it too. */
    val scope: CoroutineScope get() = coroutineScope

    /**
     * Null until the first action is applied; applyAction reads the current stack from it and
     * replaces it with each new update.
     */
    internal val stackState: MutableStateFlow<ContentStackUpdate?> = MutableStateFlow(null)
    /**
     * Shared with no replay, so a collector that subscribes late sees only updates written after
     * it starts, not the current one.
     */
    internal val stackFlow: SharedFlow<ContentStackUpdate?> =
        stackState.shareIn(coroutineScope, SharingStarted.Eagerly, 0)
    /**
     * Both derived values are filled in by collection in the stack's scope, not at the moment
     * stackState is written, and keep their initial values until the first non-null update.
     */
    val stackSize: StateFlow<Int> =
        StackSizeFlow(stackState)
            .stateIn(coroutineScope, SharingStarted.Eagerly, 0)
    val stackContents: StateFlow<List<ContentConfigHolder>> =
        StackFlow(stackFlow)
            .stateIn(coroutineScope, SharingStarted.Eagerly, emptyList())

    /**
     * Returns true only when at least two entries are stacked, because a pop never leaves the
     * stack empty; the pop runs later in a launched coroutine, so stackSize has not changed yet on
     * return.
     */
    override fun test(): Boolean {
        if (stackSize.value > 1) {
            coroutineScope.launch {
                applyAction(StackAction.PopAction)
            }
            return true
        }
        return false
    }

    /**
     * Builds a push of type 1 with the new request as current and nothing removed, appending the
     * request to the given stack, which the caller may have trimmed first.
     */
    private fun createUpdate(
        newContentRequest: ContentConfigHolder,
        currentStack: List<ContentConfigHolder>,
    ) = ContentStackUpdate(
        1,
        newContentRequest,
        emptyList(),
        currentStack + newContentRequest
    )

    internal suspend fun onContentRequest(
        newContentRequest: ContentConfigHolder,
    ) {
        // Only loaded, refresh and pop-to-entry events change the stack; any other navigator is
        // ignored.
        when (newContentRequest.navigator) {
            is ContentEvent.LoadedEvent,
            is ContentEvent.RefreshEvent,
            is ContentEvent.PopStackToEntry ->
                applyAction(StackAction.PushOrReplace(newContentRequest))
            else -> {}
        }
    }

    sealed class StackAction {
        data class PushOrReplace(val newContentRequest: ContentConfigHolder) : StackAction()
        data class UpdateNavigationParent(
            val contentRequest: ContentConfigHolder,
            val navigationParent: String
        ) : StackAction()

        object PopAction : StackAction()
    }

    fun applyAction(action: StackAction) {
        val currentStack = stackState.value?.currentStack ?: emptyList()
        val update = when (action) {
            is StackAction.PushOrReplace -> {
                val newContentRequest = action.newContentRequest
                val currentContentRequest = currentStack.lastOrNull()
                when {
                    // Checked first, so even a refresh or pop-to-entry whose parameters equal the
                    // top's only replaces the top: with [A, B] and a new B2 matching B, the stack
                    // becomes [A, B2] and B is reported removed. On an empty stack, null
                    // parameters match the missing top and the request is simply pushed.
                    newContentRequest.parameters == currentContentRequest?.parameters -> {
                        createUpdate(
                            newContentRequest = newContentRequest,
                            currentStack = currentStack.dropLast(1)
                        )
                            .withRemoved(currentStack.takeLast(1))
                    }
                    // A refresh discards the whole stack and starts over with the request alone,
                    // reporting every old entry as removed.
                    newContentRequest.navigator is ContentEvent.RefreshEvent -> {
                        createUpdate(
                            newContentRequest = newContentRequest,
                            currentStack = emptyList()
                        )
                            .withRemoved(currentStack)
                    }
                    newContentRequest.navigator is ContentEvent.PopStackToEntry -> {
                        val popStackToEntry = newContentRequest.navigator as ContentEvent.PopStackToEntry
                        // The entries above the requested one (where it stands last) are popped,
                        // and it becomes the current request; a request not on the stack is pushed.
                        val index = currentStack.lastIndexOf(popStackToEntry.contentRequest)
                        // With [A, B, C] and B requested, index 1 pops [C] and yields [A, B] as a
                        // type 2 update whose current request is the stacked B.
                        if (index >= 0) {
                            val (removed, newStack) = popStack(index + 1, currentStack)
                            ContentStackUpdate(2, currentStack[index], removed, newStack)
                        } else
                        createUpdate(
                            newContentRequest = newContentRequest,
                            currentStack = currentStack
                        )
                    }
                    // The resolver gives the index where trimming starts; every entry from there
                    // up is removed and the new request is pushed on what remains. The assertions
                    // below rely on this condition having found parameters.
                    newContentRequest.parameters?.hasNavigationParentKeyword == true
                            || newContentRequest.parameters?.hasAbsoluteNavigationParent == true -> {
                        val navigationParent = newContentRequest.parameters!!.navigationParent!!
                        val (removed, newStack) =
                            popStack(
                                resolver.resolveIndex(
                                    newContentRequest,
                                    navigationParent,
                                    currentStack
                                ), currentStack
                            )
                        ContentStackUpdate(1, newContentRequest, removed, newStack + newContentRequest)
                    }
                    else -> {
                        createUpdate(
                            newContentRequest = newContentRequest,
                            currentStack = currentStack
                        )
                    }
                }
            }
            is StackAction.UpdateNavigationParent -> {
                // For a current request C on [A, B, C] with a resolved index of 1, B and C are
                // removed and C is pushed back, giving [A, C].
                val index = resolver.resolveIndex(action.contentRequest, action.navigationParent, currentStack)
                val (removed, newStack) =
                    popStack(index, currentStack)
                ContentStackUpdate(1, action.contentRequest, removed, newStack + action.contentRequest)
            }
            StackAction.PopAction -> {
                // A pop never empties the stack; with fewer than two entries no update is written.
                if (currentStack.size < 2) return
                // [A, B] becomes [A], with B removed and A as current.
                val (removed, newStack) = popStack(currentStack.lastIndex, currentStack)
                ContentStackUpdate(2, newStack.last(), removed, newStack)
            }
        }
        // StateFlow ignores a value equal to the current one, so an update equal to the last emits
        // nothing.
        stackState.value = update
    }

    /**
     * Maps each update to its stack size, skipping the initial null so the size stays 0 until the
     * first update.
     */
    private class StackSizeFlow(
        private val upstream: Flow<ContentStackUpdate?>,
    ) : Flow<Int> {
        override suspend fun collect(collector: FlowCollector<Int>) =
            upstream.collect(StackSizeCollector(collector))

        private class StackSizeCollector(
            private val downstream: FlowCollector<Int>,
        ) : FlowCollector<ContentStackUpdate?> {
            override suspend fun emit(value: ContentStackUpdate?) {
                value?.currentStack?.size?.let {
                    downstream.emit(it)
                }
            }
        }
    }

    private class StackFlow(
        private val upstream: Flow<ContentStackUpdate?>,
    ) : Flow<List<ContentConfigHolder>> {
        override suspend fun collect(collector: FlowCollector<List<ContentConfigHolder>>) =
            upstream.collect(StackFlowCollector(collector))

        private class StackFlowCollector(
            private val downstream: FlowCollector<List<ContentConfigHolder>>,
        ) : FlowCollector<ContentStackUpdate?> {
            // The stack starts as null before its first update; like the size, it is skipped.
            override suspend fun emit(value: ContentStackUpdate?) = value?.let { downstream.emit(it.currentStack) } ?: Unit
        }
    }

    private data class PopResult(
        val removed: List<ContentConfigHolder>,
        val newStack: List<ContentConfigHolder>,
    )

    /**
     * Removes every entry from index to the end: [A, B, C] with index 1 takes the last 2 and
     * leaves [A]. An index past the last entry removes nothing and returns the stack unchanged,
     * while a negative one removes everything.
     */
    private fun popStack(index: Int, stack: List<ContentConfigHolder>): PopResult {
        return if (stack.lastIndex >= index) {
            val removed = stack.takeLast(stack.lastIndex - index + 1)
            val newStack = if (removed.isEmpty()) {
                stack.toList()
            } else {
                stack.filterNot { element -> element in removed }
            }
            PopResult(removed, newStack)
        } else {
            PopResult(emptyList(), stack)
        }
    }
}
