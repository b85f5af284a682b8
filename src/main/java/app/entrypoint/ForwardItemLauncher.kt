/*
 * Callback that emits each UpdatedContentMessageRequest into the owner's forwardItemFlow from a
 * new coroutine, so the caller never suspends.
 */
package app.entrypoint

import app.auth.UpdatedContentMessageRequest
import kotlinx.coroutines.launch

internal class ForwardItemLauncher(
    private val owner: EntryPointDependenciesImpl,
) : Function1<UpdatedContentMessageRequest, Unit> {
    override fun invoke(item: UpdatedContentMessageRequest) {
        owner.coroutineScope.launch {
            owner.forwardItemFlow.emit(item)
        }
    }
}
