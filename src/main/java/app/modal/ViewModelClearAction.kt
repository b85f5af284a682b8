/*
 * Wraps a ContentStack as a no-argument function that calls its test method.
 */
package app.modal

import content.stack.ContentStack

class ViewModelClearAction(
    private val viewModel: ContentStack
) : () -> Unit {
    override fun invoke() {
        viewModel.test()
    }
}
