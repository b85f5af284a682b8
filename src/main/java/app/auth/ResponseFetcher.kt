package app.auth

import okhttp3.Response

/**
 * Fetches the response for a request; HttpRequester does it with the app's HTTP client, so
 * ApiRequestRunner needs no more than this.
 */
interface ResponseFetcher {
    suspend fun fetchResponse(params: HttpRequestParams): Response
}
