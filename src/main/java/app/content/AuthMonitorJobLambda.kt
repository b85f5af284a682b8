/*
 * Watches activity results for a cancelled login and, when the web content stack is empty or
 * authentication is mandatory, loads the auth failure URL. invoke cancels any monitoring job
 * already stored on the owner and launches a new one in the owner's coroutine scope. The nested
 * collector runs collectLatest over owner.activityResult, so a newer result cancels handling of an
 * older one that is still suspended. Each result must pass the request code, result code and
 * "LoginActivity" extra checks before the stack size and authentication flags are read.
 */
package app.content

import android.content.Intent
import android.os.Bundle
import app.activity.ActivityResult
import app.api.sequencer.HelloApiResponse
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class AuthMonitorJobLambda(private val owner: ContentLoader) {
    suspend fun invoke(scope: HelloApiResponse) {
        // Cancelling first means repeated calls replace the collector rather than add one, so a
        // single cancelled login cannot load the failure content several times.
        owner.job?.cancel(null)
        owner.job = owner.coroutineScope.launch {
            AuthMonitorCollectLambda(owner, scope).invoke()
        }
    }

    private class AuthMonitorCollectLambda(
        private val owner: ContentLoader,
        private val scope: HelloApiResponse
    ) {
        suspend fun invoke() {
            owner.activityResult.collectLatest { AuthCancellationLambda(owner, scope).invoke(it) }
        }

        private class AuthCancellationLambda(
            private val owner: ContentLoader,
            private val scope: HelloApiResponse
        ) {
            suspend fun invoke(m: ActivityResult?) {
                // A tab login (request code 30) came back cancelled from the login screen
                if ((if ((if (m != null) m.requestCode else null) != null) {
                        val requestCode: Int = m!!.requestCode
                        requestCode == 30
                    } else {
                        false
                    }) && m!!.resultCode == 0
                ) {
                    // Result code 0 is Activity.RESULT_CANCELED; only cancelled results whose
                    // extras contain the "LoginActivity" key go further.
                    val data: Intent? = m!!.data
                    if (if (data != null) {
                            val token: Bundle? = data.getExtras()
                            token != null && token.containsKey("LoginActivity")
                        } else {
                            false
                        }
                    ) {
                        // The stack is read once as a snapshot of the current value, not
                        // collected, so later changes do not re-run this check.
                        val pipelineState: PipelineState = owner.contentManager.stackContents.value
                        val resolvedResult: ImplWithHtmlRender? = pipelineState.toRenderContent()
                        val webVh: WebViewFactoryHandle? = resolvedResult?.viewModel
                        var stackEmpty: Boolean = false
                        val stackSizeFlow: StateFlow<Int>? = webVh?.stackSize
                        if (stackSizeFlow != null) {
                            val stackSizeValue: Int = stackSizeFlow.value
                            // Example: a stack size of 0 gives true; if toRenderContent returns
                            // null, or there is no view model or size flow, it stays false and
                            // only authRequired can trigger the load.
                            stackEmpty = if (stackSizeValue == 0) true else false
                        }
                        val authNotification = scope.authentication
                        var authRequired = false
                        if (authNotification != null) {
                            authRequired = authNotification.isRequired
                        }
                        // Show the auth failure content when nothing is stacked or authentication is mandatory
                        if (stackEmpty || authRequired) {
                            // Prefers the notification's own failure URL and falls back to
                            // scope.authFailedUrl when the notification is null or its URL is
                            // null.
                            val failureUrl = authNotification?.authFailureUrl ?: scope.authFailedUrl
                            val failureRequest: AuthFailureHandler = owner.buildContentRequests(failureUrl)
                            owner.loadContentRequests(failureRequest)
                        }
                    }
                }
            }
        }
    }
}
