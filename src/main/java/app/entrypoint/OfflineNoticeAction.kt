/*
 * Passes each internet content request to the offline notice component's load method.
 */
package app.entrypoint

import app.content.InternetContentRequest

internal class OfflineNoticeAction(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<InternetContentRequest, Unit> {
    override fun invoke(it: InternetContentRequest) {
        dependencies.getOfflineNotice().load(it)
    }
}
