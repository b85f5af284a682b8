package app.entrypoint

import app.content.WebContentRequest
import app.content.ContentDownloader

internal class DownloadStartRef(private val downloader: ContentDownloader) {

    // The download's Boolean result is dropped.
    operator fun invoke(request: WebContentRequest) {
        downloader.startDownload(request)
    }
}
