/*
 * Callback that emits each PageRefreshOptions into the owner's launchItemFlow from a coroutine
 * launched on the owner's scope.
 */
package app.entrypoint

import app.auth.PageRefreshOptions
import kotlinx.coroutines.launch

internal class LaunchItemLauncher(
    private val owner: EntryPointDependenciesImpl,
) : Function1<PageRefreshOptions, Unit> {
    override fun invoke(options: PageRefreshOptions) {
        owner.coroutineScope.launch {
            owner.launchItemFlow.emit(options)
        }
    }
}
