/*
 * Describes one HTTP request, defaulting to an uncached-not-forced GET without body or headers.
 */
package app.auth

data class HttpRequestParams(val requestUrl: String, val method: String = "GET", val headers: Map<String, String>? = null, val isForceNetwork: Boolean = false, val postBody: String? = null)
