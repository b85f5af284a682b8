package app.renvitro.handler

import app.content.ContentDownloader
import app.content.WebContentRequest

internal class StartDownloadFunction(
    private val receiver: ContentDownloader,
) : (WebContentRequest) -> Boolean {

    /**
     * Returns requestDownload's result unchanged, matching the shape of the download filter.
     */
    override fun invoke(p1: WebContentRequest): Boolean = receiver.requestDownload(p1)
}
