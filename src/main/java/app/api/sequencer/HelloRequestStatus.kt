package app.api.sequencer

import kotlinx.coroutines.channels.ProducerScope
import timber.log.Timber

/**
 * One hello request for a site, its progress sent to a producer: loading, then the raw JSON, then
 * the parsed response, or a failure when no body came or it did not parse.
 */
object HelloRequestStatus {

    suspend fun doHelloRequest(
        producer: ProducerScope<ApiResult<HelloApiResponse>>,
        apiSequencer: ApiSequencer,
        requestUrl: String,
        headers: Map<String, List<String>>
    ) {
        producer.send(LoadingResult())
        // The same shared, error-code-9-aware request the sequencer's own hello flow makes.
        val loadedJson = apiSequencer.executeRequest(requestUrl, headers)
        if (loadedJson == null) {
            producer.send(FailedResult())
            return
        }
        producer.send(LoadedJson(loadedJson))
        val parsed = try {
            apiSequencer.parseResponse(loadedJson, ApiSequencer.HelloApiResponseParser).endpointDataResponse
        } catch (e: Exception) {
            Timber.e(e, "Unable to parse hello response")
            null
        }
        if (parsed != null)
            producer.send(DoneResult(parsed))
        else
            producer.send(FailedResult())
    }
}
