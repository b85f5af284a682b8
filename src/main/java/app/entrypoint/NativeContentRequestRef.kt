/*
 * Suspending wrapper that asks the plugin for native content for a web request and returns the
 * result.
 */
package app.entrypoint

import app.content.WebContentRequest

internal class NativeContentRequestRef(private val dependencies: EntryPointDependenciesImpl) {

    suspend operator fun invoke(request: WebContentRequest) =
        EntryPointDependenciesImpl.requestNativeContentFromPlugin(dependencies, request)
}
