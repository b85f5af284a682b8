/*
 * Builds a content request handler for the stack whose callback shows requests through a new
 * ContentShowRef3 over the modal presenter.
 */
package app.entrypoint

import content.stack.ContentStack

internal class ContentViewLauncher(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(it: ContentStack) =
        EntryPointDependenciesImpl.createContentRequestHandler(
            dependencies,
            it,
            ContentShowRef3(dependencies.modalContentPresenter())::invoke
        )
}
