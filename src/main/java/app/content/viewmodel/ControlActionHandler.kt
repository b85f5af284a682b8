/*
 * Forwards each web content request unchanged to the pipeline's intake and returns whatever its
 * handle call yields.
 */
package app.content.viewmodel

import app.content.WebContentRequest
import content.pipeline.PipelineBase

private class ControlActionHandler(
    private val host: WebContentViewModelDependencies,
    private val control: PipelineBase,
) : (WebContentRequest) -> Any? {
    override fun invoke(request: WebContentRequest): Any? = control.intake.handle(request)
}
