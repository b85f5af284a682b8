package app.ui.bindings

import android.webkit.DownloadListener

/**
 * Hands a download the WebView cannot show to the view model's download request, by its URL.
 */
class DownloadRequestListener(private val requestDownload: (String) -> Unit) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long,
    ) {
        requestDownload(url)
    }
}
