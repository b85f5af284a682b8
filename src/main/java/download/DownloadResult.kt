package download

import android.net.Uri

/**
 * The outcome of [DownloadManagerFacade.download].
 */
sealed class DownloadResult {
    /** The file is saved; uri points at it and mimeType is the type the server gave, if any. */
    data class Success(val uri: Uri?, val mimeType: String?) : DownloadResult()

    /** Nothing was saved; a [DownloadException] carries a message for the user. */
    data class Failure(val error: Throwable) : DownloadResult()
}
