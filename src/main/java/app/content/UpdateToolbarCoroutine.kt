/*
 * Sets the toolbar state from the content stack size; a back action appears only when more than
 * one entry is stacked.
 */
package app.content

import app.navigation.BackState
import app.navigation.NavigationStateConstants
import app.navigation.NavigationViewModel
import content.stack.ContentStack

class UpdateToolbarCoroutine(
  private val toolbarState: NavigationViewModel,
  private val pipelines: ContentStack,
) {
  suspend operator fun invoke() {
    // A size of zero gives no back action and leaves isRoot false.
    toolbarState.backState.value = if (pipelines.stackSize.value > 1) {
      BackState { pipelines.test() }
    } else {
      NavigationStateConstants.none
    }
    toolbarState.isRoot.value = pipelines.stackSize.value == 1
  }
}
