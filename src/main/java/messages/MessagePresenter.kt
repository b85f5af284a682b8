package messages

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.content.error.NetworkErrorHandler
import app.resources.ResourceProvider
import edu.sfsu.m.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Tells the user about an error that a request or a page ran into: an alert over the current
 * activity with the error's message, or the generic description when it has none.
 */
class MessagePresenter(
    private val resources: ResourceProvider,
    private val activityProvider: suspend () -> AppCompatActivity,
) : errors.ErrorHandler, content.error.ErrorHandler, NetworkErrorHandler {

    override suspend fun handle(error: Throwable, request: Any?) = show(error, null)

    override suspend fun handle(error: Throwable, onDismiss: (() -> Unit)?) = show(error, onDismiss)

    override suspend fun handleError() = show(null, null)

    private suspend fun show(error: Throwable?, onDismiss: (() -> Unit)?) {
        Timber.w(error, "showing error")
        val activity = activityProvider()
        val message = error?.message ?: resources.getString(R.string.generic_error_description)
        withContext(Dispatchers.Main) {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> onDismiss?.invoke() }
                .show()
        }
    }
}
