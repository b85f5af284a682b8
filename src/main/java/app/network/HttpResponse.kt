package app.network

import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

/**
 * A page fetched for a tab. statusCode is the HTTP status, or a code PageCacheInterceptor gives
 * for what it handled itself: 600 for a redirect target it could not parse (its Location header
 * kept), 601 for a network error while following a redirect, 603 for a redirect taken elsewhere.
 */
class HttpResponse(val response: Response) {
    val statusCode: Int get() = response.code

    val headers: Headers get() = response.headers

    /** True for the 2xx statuses. */
    val isSuccessful: Boolean get() = response.isSuccessful

    /** The request finally answered, after any redirects PageCacheInterceptor followed. */
    val request: Request get() = response.request
}
