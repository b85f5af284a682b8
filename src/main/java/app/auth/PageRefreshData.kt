package app.auth

/**
 * Raw page data with its base URL, content type and encoding.
 */
data class PageRefreshData(val baseUrl: String, val data: String, val contentType: String, val encoding: String)
