/*
 * Posts the title to the host's navigation view model, then runs UpdateToolbarCoroutine on the
 * main dispatcher when the current pipeline state has an active pipeline with a view model. The
 * title is posted even when no pipeline is active.
 */
package app.content

import app.navigation.NavigationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Updates toolbar state based on active pipeline view model. */
class ToolbarUpdateFunction(
    private val owner: Multi2
) {
    suspend operator fun invoke(title: String) {
        val navVm: NavigationViewModel = owner.hostProvider()
        navVm.title.postValue(title)
        val activePipeline = activePipeline(owner.pipelineState.value) ?: return
        val viewModel = activePipeline.viewModel ?: return
        withContext(Dispatchers.Main) {
            UpdateToolbarCoroutine(navVm, viewModel).invoke()
        }
    }
}
