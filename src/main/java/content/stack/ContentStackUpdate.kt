/*
 * One state of the content stack: its kind, current request, entries just removed and the full
 * stack; withRemoved swaps only the removed list.
 */
package content.stack

import app.content.ContentConfigHolder

internal data class ContentStackUpdate(
    // 1 for pushes and navigation parent updates, 2 for pops.
    val type: Int,
    val currentContentRequest: ContentConfigHolder,
    val removedContentRequests: Collection<ContentConfigHolder>,
    val currentStack: List<ContentConfigHolder>,
) {
    fun withRemoved(newRemoved: Collection<ContentConfigHolder>) =
        copy(removedContentRequests = newRemoved)
}
