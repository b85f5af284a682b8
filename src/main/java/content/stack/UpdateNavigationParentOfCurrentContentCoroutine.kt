/*
 * Re-parents the current content request under the given parent, and does nothing while the stack
 * has had no update.
 */
package content.stack

internal suspend fun updateNavigationParentOfCurrentContent(
    stack: ContentStack,
    navigationParent: String
) {
    stack.stackState.value?.currentContentRequest?.let {
        val action =
            ContentStack.StackAction.UpdateNavigationParent(
                it,
                navigationParent
            )
        stack.applyAction(action)
    }
}
