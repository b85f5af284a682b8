/*
 * Sets a new navigation parent on the current content asynchronously: each call launches a
 * coroutine in the owner's view model scope and returns at once.
 */
package app.content.viewmodel

import content.pipeline.PipelineBase
import content.stack.updateNavigationParentOfCurrentContent
import kotlinx.coroutines.launch

private class NavigationParentUpdater(
    private val owner: PipelineBase,
) : (String) -> Unit {
    override fun invoke(newNavigationParent: String) {
        val viewModel = owner.viewModel
        viewModel.scope.launch(
            block = {
                updateNavigationParentOfCurrentContent(
                viewModel,
                newNavigationParent,
            ) }
        )
    }
}
