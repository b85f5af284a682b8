/*
 * Turns the sequencer's hello flow into site config request strings and sends one into the
 * producer scope for each non-null hello.
 */
package app.api.sequencer

import app.api.sequencer.GeneralApiResult as ApiResult2
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

class SiteConfigJsonLoader(
    private val apiSequencer: ApiSequencer,
    private val collector: ProducerScope<String?>
) : suspend (ApiResult2.SuccessResult) -> Unit {
    override suspend fun invoke(successResult: ApiResult2.SuccessResult) {
        // For each hello response, request the site config and send the result
        apiSequencer.hello.filterNotNull().collectLatest { hello ->
            val loc = apiSequencer.getLocationProvider().getCachedResult()
            // Without a cached location, the request is built with an empty parameter map.
            val params = loc?.let { l -> apiSequencer.getLocationParams(l) } ?: mapOf()
            val requestedUrl = apiSequencer.getRequester().siteConfigRequest(
                hello.baseUrl,
                hello.apiEndpoints?.siteConfig,
                params
            )
            // collectLatest cancels this block when a newer hello arrives, so a send still
            // suspended on a full channel is dropped.
            collector.send(requestedUrl)
        }
    }
}
