/*
 * Adds a web content request to the pipeline, passing 0 and false as the other arguments.
 */
package app.entrypoint

import app.content.WebContentRequest

internal class ContentRequestEnqueuer(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(contentRequest: WebContentRequest) =
        dependencies.contentPipeline().addContentRequestToPipeline(0, contentRequest, false)
}
