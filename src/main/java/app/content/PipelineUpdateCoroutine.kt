/*
 * Replaces the controller's pipeline view models with fresh ones built from the session and starts
 * loading each pipeline's updates in a launched child coroutine. It publishes the new pages to the
 * tabbed view model right after the launch, before any load finishes. runPipeline is the single
 * entry point for each load.
 */
package app.content

import app.content.viewmodel.ContentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PipelineUpdateCoroutine(
  private val pipelines: ContentPipelineController,
  private val session: PipelineState,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // Clears the lookup before the new view models are built, so entries from the previous
    // pipeline set do not remain.
    pipelines._contentRequestViewModelLookup.clearEntries()

    val pipelineViewModels = ArrayList<ContentPipelineController.PipelineViewModel>()
    for (pipeline in session.pipelines) {
      val contentRequestViewModel = ContentViewModel()
      pipelineViewModels.add(
        ContentPipelineController.PipelineViewModel(
          pipeline = pipeline,
          contentViewModel = contentRequestViewModel,
        )
      )
    }
    pipelines.pipelines = pipelineViewModels

    scope.launch {
      // Each pipeline's first update is read in list order. Only the first pipeline's initial run
      // is awaited inline; the rest start and run concurrently.
      val firstLoads = pipelineViewModels.mapIndexed { index, viewModel ->
        val firstItem = viewModel.pipeline.intake.updates.first()
        val job = async { pipelines.runPipeline(firstItem, viewModel) }
        // The first pipeline's initial load completes before the next pipeline is read
        if (index == 0) {
          job.await()
        }
        firstItem to job
      }
      pipelineViewModels.forEachIndexed { index, viewModel ->
        val updates = viewModel.pipeline.intake.updates
        val firstItem = firstLoads[index].first
        launch {
          // The first item was already loaded above, so only later updates are run
          updates.dropWhile { it == firstItem }.collectLatest {
            pipelines.runPipeline(it, viewModel)
          }
        }
      }
      // Keeps the launched coroutine suspended until every initial load has finished; the update
      // collectors launched above keep running as its children.
      firstLoads.map { it.second }.awaitAll()
    }

    // This runs as soon as launch returns, so pages may show before their first loads complete.
    with(pipelines.tabbedContentViewModel) {
      pages.value = pipelineViewModels.map { it.contentViewModel }
      selectedIndex.value = 0
      selectedIndex.value = session.activePipelineIndex
    }
  }  
}
