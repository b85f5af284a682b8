/*
 * Emits the request given at construction into the dependencies' eventChannelA; invoke suspends
 * for as long as that emit does.
 */
package app.entrypoint

import app.api.sequencer.LocateSiteApiRequestBase

internal class LocationSwitchDialogCoroutine(
    private val dependencies: EntryPointDependenciesImpl,
    private val request: LocateSiteApiRequestBase
) {

    suspend operator fun invoke() {
        dependencies.eventChannelA.emit(request)
    }
}
