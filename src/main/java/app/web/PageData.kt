/*
 * Snapshot of the shown page: its URL, title and navigation handle.
 */
package app.web

data class PageData(
    val url: String?,
    val title: String?,
    val webViewNavigation: WebViewNavigation,
)
