/*
 * Downloads web content in the given coroutine scope, showing a progress message while it runs and
 * then opening the result with an ACTION_VIEW intent. requestDownload and the WebContentRequest
 * overload of startDownload take the request's external URL; they return false without starting
 * anything when that URL is null. The String overload does the work. On success, a file-scheme Uri
 * is mapped to a FileProvider content Uri under filesDir/shared using the package's FileAuthority,
 * and other schemes pass through unchanged. On failure, only a DownloadException message reaches
 * the user, as a toast.
 */
package app.content

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.audit.AppSettings
import app.snackbar.TransientMessageHelper
import app.utils.DialogHelper
import download.DownloadException
import download.DownloadManagerFacade
import download.DownloadResult
import download.DownloadResultHandler
import edu.sfsu.m.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Log2
import java.io.File

class ContentDownloader(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val downloadManagerFacade: DownloadManagerFacade,
    private val downloadResultHandler: DownloadResultHandler,
    private val snackbarHelper: TransientMessageHelper
) {
    /**
     * The application context is used for the progress string lookup inside the coroutine, rather
     * than the context passed in.
     */
    private val appContext = context.applicationContext

    /**
     * Returns true as soon as the download is launched, not when it finishes.
     */
    fun requestDownload(contentRequest: WebContentRequest): Boolean {
        val url = contentRequest.renviTro.externalUrl ?: return false
        startDownload(url)
        return true
    }

    fun startDownload(downloadUrl: String) {
        // Returns at once; the progress message, the download and the opening of the file all
        // happen in the launched coroutine.
        coroutineScope.launch {
            val handle =
                withContext(Dispatchers.Main) {
                    snackbarHelper.show(
                        TransientMessageHelper.Config(
                            message = appContext.getString(R.string.downloading_progress_message),
                            isProgress = true
                        )
                    )
                }
            val result = downloadManagerFacade.download(downloadUrl)
            handle.dismiss()
            when (result) {
                is DownloadResult.Success -> {
                    val downloadUri = result.uri
                    // Stays null when the result carries no Uri or a file Uri has no path; the
                    // intent below is built with it either way.
                    var saveLocation: Uri? = null
                    if (downloadUri != null) {
                        // Convert a file Uri to a content Uri served by the FileProvider
                        if (downloadUri.scheme == "file") {
                            val fromFile = downloadUri.path?.let { File(it) }
                            if (fromFile != null) {
                                // FileProvider serves only directories configured for its
                                // authority; the target here is filesDir/shared, created on
                                // demand.
                                val targetDir = File(downloadResultHandler.context.filesDir, "shared")
                                if (!targetDir.exists()) {
                                    targetDir.mkdirs()
                                }
                                // Keeps the downloaded file's name, e.g. a file Uri whose path
                                // ends in report.pdf maps to filesDir/shared/report.pdf before
                                // getUriForFile builds the content Uri.
                                val destFile = File(targetDir, fromFile.name)
                                Log2.info("New file ok ${destFile.absolutePath}")
                                saveLocation =
                                    FileProvider.getUriForFile(
                                        downloadResultHandler.context,
                                        "${AppSettings.getPackageName()}.FileAuthority",
                                        destFile
                                    )
                            } else {
                                Log2.info("No path in Uri $downloadUri")
                            }
                            Log2.info("Converted download Uri $downloadUri to content Uri: $saveLocation")
                        } else {
                            Log2.info("Not converting download Uri $downloadUri to content Uri")
                            // Content and other non-file schemes go to the viewer unchanged.
                            saveLocation = downloadUri
                        }
                    }
                    Log2.info("Attempting to open downloaded file: $saveLocation")
                    val intent =
                        Intent(Intent.ACTION_VIEW).run {
                            // Open with the appropriate handler
                            val mimeType = result.mimeType
                            setDataAndType(saveLocation, mimeType)
                            // NEW_TASK lets startActivity run from a non-activity context, and the
                            // read grant lets the chosen app open the content Uri.
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            this
                        }
                    // When no installed app handles the MIME type, the user sees a toast instead
                    // of the exception propagating.
                    try {
                        downloadResultHandler.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Log2.error(e, "Unable to open file")
                        DialogHelper.showToast(
                            downloadResultHandler.resources.getString(R.string.error_no_app_to_handle_file_type)
                        )
                    }
                }
                is DownloadResult.Failure -> {
                    Log2.error(result.error, "Download error")
                    val err = result.error
                    // Any other throwable, or a DownloadException with a null message, is only
                    // logged.
                    val msg = if (err is DownloadException) err.message else null
                    if (msg != null) {
                        DialogHelper.showToast(msg)
                    }
                }
            }
        }
    }

    /** requestDownload under the name the download handlers call. */
    fun startDownload(contentRequest: WebContentRequest): Boolean = requestDownload(contentRequest)
}
