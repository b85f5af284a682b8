/*
 * Builds a content request handler for the given stack with a null callback, unlike
 * ContentViewLauncher, which passes ContentShowRef3.
 */
package app.entrypoint

import content.stack.ContentStack

internal class ContentDismissLauncher(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(it: ContentStack) =
        EntryPointDependenciesImpl.createContentRequestHandler(dependencies, it, null)
}
