/*
 * Holds raw page content together with its base URL, content type and encoding.
 */
package app.auth

data class PageRefreshData(
    @JvmField val baseUrl: String,
    @JvmField val data: String,
    @JvmField val contentType: String,
    @JvmField val encoding: String,
)
