package app.web

import page.PageOptions

/**
 * Only requestUrl and encoding are required; other fields may be null.
 */
data class WebContentData(
    val requestUrl: String,
    val data: String?,
    val mimeType: String?,
    val encoding: String,
    val pageOptions: PageOptions?
)
