/*
 * Shows each internet content request in the secondary viewer, whether or not it is currently
 * showing.
 */
package app.entrypoint

import app.content.InternetContentRequest

internal class SecondaryViewerAction(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<InternetContentRequest, Unit> {
    override fun invoke(it: InternetContentRequest) {
        dependencies.getSecondaryViewer().show(it)
    }
}
