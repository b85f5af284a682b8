package app.auth

import app.network.HttpResponse

/** The page loader's name for what fetches a tab's pages: [HttpRequester], with the app's HTTP client. */
typealias HttpRequestRunnerFactory = HttpRequester

/**
 * Fetches the page [params] asks for. The response carries the HTTP status, or one of the codes
 * PageCacheInterceptor gives for what it handled itself.
 */
suspend fun HttpRequester.run(params: HttpRequestParams): HttpResponse = HttpResponse(fetchResponse(params))
