/*
 * Holds a request URL with optional inline data, MIME type, encoding and page options; @JvmField
 * exposes the fields directly to Java.
 */
package app.web

import page.PageOptions

data class WebContentData(
    @JvmField
    val requestUrl: String,
    @JvmField
    val data: String?,
    @JvmField
    val mimeType: String?,
    @JvmField
    val encoding: String,
    @JvmField
    val pageOptions: PageOptions?
)
