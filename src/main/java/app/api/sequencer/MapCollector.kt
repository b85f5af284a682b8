/*
 * Turns each incoming location into a locate-site request, built from the sequencer's requester
 * and the hello response. It hands the response string to a separate collector, then signals
 * downstream with Unit.
 */
package app.api.sequencer

import kotlinx.coroutines.flow.FlowCollector
import location.LocationResult

class MapCollector<T>(val upstream: FlowCollector<Unit>, val responseCollector: FlowCollector<String?>, val sequencer: ApiSequencer, val request: HelloApiResponse, val extraParams: Map<String, List<String>>) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {

            // The cast is unchecked, so a value that is not a LocationResult throws
            // ClassCastException.
            val location = value as LocationResult

            val requester = sequencer.getRequester()
            with(request) {
                val response = requester.locateSiteRequest(
                    baseUrl = baseUrl,
                    locateSiteUrl = apiEndpoints?.locateSite,
                    parameters = sequencer.getLocationParams(location) + extraParams
                )

                responseCollector.emit(response)
            }

            upstream.emit(Unit)
        }
    }
