/*
 * Bridges one-shot callbacks into a suspended coroutine: a Firebase task listener that delivers a
 * messaging token, and an OkHttp callback that delivers a response or an I/O error. Both paths
 * resume the same continuation, so each instance serves a single operation; a second resume would
 * throw.
 */
package app.auth

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class FirebaseTokenCallback(private val continuation: CancellableContinuation<Any?>) : Callback, OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            // On success, the continuation resumes with the task's result, which is the token
            // string.
            this.continuation.resume(task.result)
            return
        }
        Timber.e(task.exception, "Unable to retrieve Firebase Messaging token")
        // Failure is logged and turned into a null token instead of an exception, so the caller
        // continues without a token.
        this.continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        // A response that comes after the caller was cancelled is closed, not left open.
        this.continuation.resume(response) { response.close() }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Network errors are rethrown at the suspension point in the caller.
        this.continuation.resumeWithException(e)
    }
}
