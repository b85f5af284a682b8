package content.urlscheme

import app.content.ContentDownloader
import app.content.WebContentRequest
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to [ContentDownloader.startDownload].
 */
internal class StartDownloadFunction(contentDownloader: Any?) :
  FunctionReferenceImpl(1, contentDownloader, ContentDownloader::class.java, "startDownload", "startDownload(Lmodolabs/tordelor/content/WebContentRequest;)Z", 0),
  Function1<WebContentRequest, Boolean> {
  /**
   * Casts the bound receiver to ContentDownloader; a receiver of another type throws
   * ClassCastException on the first call.
   */
  public override fun invoke(p0: WebContentRequest): Boolean {
    return (receiver as ContentDownloader).startDownload(p0)
  }
}
