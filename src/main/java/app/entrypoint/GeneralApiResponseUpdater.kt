/*
 * Stores a new successful general API result in the session runner's generalApiResponse state,
 * replacing the previous value; PageHeadersHandler calls it after merging header hashes.
 */
package app.entrypoint

import app.api.sequencer.GeneralApiResult.SuccessResult as SiteConfigApiResponse

internal class GeneralApiResponseUpdater(
    private val dependencies: EntryPointDependenciesImpl,
): Function1<SiteConfigApiResponse, Unit> {
    override fun invoke(newGeneralApiResponse: SiteConfigApiResponse) {
        val sessionRunner = dependencies.getSessionRunner()
        sessionRunner.generalApiResponse.value = newGeneralApiResponse
    }
}
