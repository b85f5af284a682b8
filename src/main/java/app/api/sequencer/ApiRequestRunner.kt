package app.api.sequencer

import app.auth.HttpRequestParams
import app.auth.ResponseFetcher
import errors.ErrorHandler
import java.io.IOException

/** Runs a request (through HttpRequester in the app) for a URL and returns the response body and headers, or null after reporting an IOException. */
class ApiRequestRunner(
    val httpRequestRunner: ResponseFetcher,
    val contentRequestErrorHandler: ErrorHandler
) {
    suspend fun run(url: String): RawResponse? {
        try {
            // isForceNetwork is always true, so every call asks for a network fetch.
            val response = httpRequestRunner.fetchResponse(HttpRequestParams(url, isForceNetwork = true))
            // A missing body or missing headers gives null fields, not a null result.
            val json = response.body?.string()
            val headers = response.headers?.toMultimap()
            return RawResponse(json, headers)
        } catch (e: IOException) {
            contentRequestErrorHandler.handle(e, null)
        }
        return null
    }

    data class RawResponse(
        val responseJson: String?,
        val headers: Map<String, List<String>>?,
    )

}
