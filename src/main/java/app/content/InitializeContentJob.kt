package app.content

import android.app.KeyguardManager
import app.api.sequencer.LoginApiResponse
import app.auth.HttpRequestParams
import app.renvitro.RenviTroCreator
import biometric.LoginTokenHandlerCoroutine
import biometric.LoginResponseProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logintoken.LoginDialog

/** A login answer that signed the user in. */
private fun LoginApiResponse.isLoggedIn() = actionType == LoginApiResponse.ACTIONTYPE_LOGIN && isSuccessful

/** The names the tab helpers below use for the pipeline state and a tab's root request. */
private typealias PipelinesState = PipelineState
private typealias TabContent = WebContentRequest

internal fun Modo4ContentInitializer.handleLoginApiResponse(loginApiResponse: LoginApiResponse) {
    LoginResponseProcessor.instance.process(loginApiResponse) {
        // Any pending job is cancelled before the response is acted on.
        job?.cancel(null)
        val handler = loginTokenHandler
        val keyguardSecure =
            (handler.appContext.getSystemService("keyguard") as KeyguardManager).isKeyguardSecure
        val alreadySaved = handler.preferences.contains(LoginDialog.keyFor(loginApiResponse.authority))
        // A logout drops the stored login token even without a secure keyguard; a login drops it
        // (no biometric request) or offers to keep it only when the keyguard is secure.
        if (loginApiResponse.actionType == LoginApiResponse.ACTIONTYPE_LOGOUT) {
            handler.clearStoredData(loginApiResponse)
        } else if (keyguardSecure) {
            if (loginApiResponse.isLoggedIn() && !loginApiResponse.biometricRequested) {
                handler.clearStoredData(loginApiResponse)
            } else if (loginApiResponse.isLoggedIn() && loginApiResponse.biometricRequested) {
                // Biometric confirmation needs a token, a URL and a user key not yet saved. launch
                // does not wait, so the dialog below may close first.
                if (!loginApiResponse.loginToken.isNullOrBlank() &&
                    !loginApiResponse.returnUrl.isNullOrBlank() &&
                    !alreadySaved
                ) {
                    handler.coroutineScope.launch(Dispatchers.Main) {
                        LoginTokenHandlerCoroutine(loginApiResponse, handler)()
                    }
                }
            }
        }
        if (modalContentPresenter.isShowing()) {
            modalContentPresenter.dismiss()
        }
        if (loginApiResponse.isLoggedIn()) {
            // Only logged-in responses replace loginRenviTro; others leave it as it was.
            loginRenviTro = RenviTroCreator.create(loginApiResponse.returnUrl)
        }
    }
}

// Pushes the root content of every pipeline that has a page URL into its tab
internal fun Modo4ContentInitializer.applyPipelineTabs(pipelinesState: PipelinesState) {
    for ((index, pipeline) in pipelinesState.pipelines.withIndex()) {
        var tabContent: TabContent? = null
        val url = pipeline.contentRequestInfo
        if (url != null) {
            val pageUrl = url.externalUrl
            if (pageUrl != null) {
                val request = HttpRequestParams(pageUrl)
                val mode = if (url.navigationParent == "none") ContentEvent.RefreshEvent else ContentEvent.LoadedEvent
                tabContent = TabContent(url, request, mode)
            }
        }
        if (tabContent != null) {
            contentManager.addContentRequestToPipeline(index, tabContent, true)
        }
    }
}

internal val activePipelineIndexSelector: (PipelinesState) -> Int = { it.activePipelineIndex }
