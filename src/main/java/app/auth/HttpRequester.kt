/*
 * Runs one HTTP request as a suspending call. It builds an OkHttp request from the parameters,
 * lets the request factory adjust the builder, enqueues the request asynchronously and suspends
 * until the callback resumes with the response or the I/O error. Cancelling the coroutine cancels
 * the underlying call.
 */
package app.auth

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class HttpRequester : ResponseFetcher {
    override suspend fun fetchResponse(params: HttpRequestParams): Response {
        return suspendCancellableCoroutine { continuation ->
            @Suppress("UNCHECKED_CAST")
            val callback = FirebaseTokenCallback(continuation as CancellableContinuation<Any?>)
            val postBody = params.postBody
            // The post body is only sent with POST requests
            val body: RequestBody? =
                if (postBody != null) {
                    val httpMethod = params.method
                    if (httpMethod == "POST") {
                        postBody.toRequestBody()
                    } else null
                } else null
            val requestBuilder = Request.Builder()
            requestBuilder.url(params.requestUrl)
            // OkHttp rejects a POST without a body, so a POST requires a non-null postBody; other
            // methods are always sent without a body.
            requestBuilder.method(params.method, body)
            if (params.headers != null) {
                requestBuilder.headers(params.headers.toHeaders())
            }

            // This runs after the URL, method and headers are set, so it works on the fully
            // populated builder.
            HttpRequestFactory.prepare(requestBuilder)

            val request = requestBuilder.build()
            val temp: Call
            val forceNetwork = params.isForceNetwork
            if (!forceNetwork) {
                temp = HttpRequestFactory.client().newCall(request)
                temp.enqueue(callback)
                // Without this hook, a cancelled coroutine would leave the network call running.
                continuation.invokeOnCancellation { temp.cancel() }
                return@suspendCancellableCoroutine
            }
            // Force-network rebuilds the request so that it bypasses any cached response.
            temp = HttpRequestFactory.client().newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build())
            temp.enqueue(callback)
            continuation.invokeOnCancellation { temp.cancel() }
        }
    }
}
