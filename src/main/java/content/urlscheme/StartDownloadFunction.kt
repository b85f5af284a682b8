package content.urlscheme

import app.content.ContentDownloader
import app.content.WebContentRequest

/**
 * Bound function reference to [ContentDownloader.requestDownload].
 */
internal class StartDownloadFunction(private val receiver: ContentDownloader) :
  (WebContentRequest) -> Boolean {
  /**
   * False when the request has no URL to download; true once the download is started.
   */
  public override fun invoke(p0: WebContentRequest): Boolean {
    return receiver.requestDownload(p0)
  }
}
