package download

import android.content.Context
import app.resources.ResourceProvider

/**
 * What the opening of a finished download needs: the application context (the files folder, the
 * file provider and the viewer activity are reached through it) and the app's strings.
 */
class DownloadResultHandler(context: Context, val resources: ResourceProvider) {
    val context: Context = context.applicationContext
}
