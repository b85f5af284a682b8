package download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import app.resources.ResourceProvider
import edu.sfsu.m.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream

/**
 * Downloads a file through the system DownloadManager (which shows the download notification),
 * then copies it into filesDir/shared, the folder the app's FileProvider serves, under the same
 * name, and hands back a file Uri for it.
 */
class DownloadManagerFacade(context: Context, private val resources: ResourceProvider) {
    private val context: Context = context.applicationContext

    private val downloadManager: DownloadManager
        get() = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Suspends until the download has finished or failed; cancelling the caller removes the
     * pending download.
     */
    suspend fun download(url: String): DownloadResult = withContext(Dispatchers.IO) {
        try {
            val fileName = URLUtil.guessFileName(url, null, null)
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
            // The site's session cookies go along, as the page that linked the file had them.
            CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
            val id = downloadManager.enqueue(request)
            try {
                awaitDownload(id, fileName)
            } catch (e: CancellationException) {
                downloadManager.remove(id)
                throw e
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DownloadResult.Failure(e)
        }
    }

    private suspend fun awaitDownload(id: Long, fileName: String): DownloadResult {
        while (true) {
            val status = downloadManager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) else null
            }
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    val targetDir = File(context.filesDir, "shared")
                    if (!targetDir.exists()) {
                        targetDir.mkdirs()
                    }
                    val destFile = File(targetDir, fileName)
                    downloadManager.openDownloadedFile(id).use { descriptor ->
                        FileInputStream(descriptor.fileDescriptor).use { input ->
                            destFile.outputStream().use { input.copyTo(it) }
                        }
                    }
                    return DownloadResult.Success(Uri.fromFile(destFile), downloadManager.getMimeTypeForDownloadedFile(id))
                }
                // A download the manager no longer knows of was cancelled from its notification.
                DownloadManager.STATUS_FAILED, null ->
                    return DownloadResult.Failure(DownloadException(resources.getString(R.string.generic_error_description)))
                else -> delay(500L)
            }
        }
    }
}
