/*
 * Hands each navigation request straight to the pipeline's intake and returns its result, just as
 * the control handler does.
 */
package app.content.viewmodel

import app.content.WebContentRequest
import content.pipeline.PipelineBase

private class NavigationActionHandler(
    private val host: WebContentViewModelDependencies,
    private val control: PipelineBase,
) : (WebContentRequest) -> Any? {
    override fun invoke(request: WebContentRequest): Any? = control.intake.handle(request)
}
