package app.content

import android.app.KeyguardManager
import app.api.sequencer.LoginApiResponse
import api.isLoggedIn
import biometric.LoginResponseProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import request.ContentRequest
import util.userKey

internal fun Modo4ContentInitializer.handleLoginApiResponse(loginApiResponse: LoginApiResponse) {
    LoginResponseProcessor.instance.process(loginApiResponse) {
        // Any pending job is cancelled before the response is acted on.
        pendingJob?.cancel(null)
        val handler = loginTokenHandler
        val keyguardSecure =
            (handler.context.getSystemService("keyguard") as KeyguardManager).isKeyguardSecure
        val alreadySaved = handler.savedUserKeys.contains(userKey(loginApiResponse.userId))
        // Status 2 stores the login even without a secure keyguard; any other status is stored
        // only when the keyguard is secure.
        if (loginApiResponse.status == 2) {
            handler.storeLogin(loginApiResponse)
        } else if (keyguardSecure) {
            if (loginApiResponse.isLoggedIn() && !loginApiResponse.biometricRequested) {
                handler.storeLogin(loginApiResponse)
            } else if (loginApiResponse.isLoggedIn() && loginApiResponse.biometricRequested) {
                // Biometric confirmation needs a token, a URL and a user key not yet saved. launch
                // does not wait, so the dialog below may close first.
                if (!loginApiResponse.token.isNullOrBlank() &&
                    !loginApiResponse.url.isNullOrBlank() &&
                    !alreadySaved
                ) {
                    handler.scope.launch(Dispatchers.Main) {
                        handler.confirmLogin(loginApiResponse)
                    }
                }
            }
        }
        if (loginDialog.isShowing()) {
            loginDialog.dismiss()
        }
        if (loginApiResponse.isLoggedIn()) {
            // Only logged-in responses replace loginRenviTro; others leave it as it was.
            loginRenviTro = RenviTroCreator.create(loginApiResponse.url)
        }
    }
}

// Pushes the root content of every pipeline that has a page URL into its tab
internal fun Modo4ContentInitializer.applyPipelineTabs(pipelinesState: PipelinesState) {
    for ((index, pipeline) in pipelinesState.pipelines.withIndex()) {
        var tabContent: TabContent? = null
        val url = pipeline.renviTro
        if (url != null) {
            val pageUrl = url.pageUrl
            if (pageUrl != null) {
                val request = ContentRequest(pageUrl)
                val mode = if (url.navBarStyle == "none") NavigationMode.None else NavigationMode.Standard
                tabContent = TabContent(url, request, mode)
            }
        }
        if (tabContent != null) {
            tabManager.setTab(index, tabContent, true)
        }
    }
}

internal val activePipelineIndexSelector: (PipelinesState) -> Int = { it.activePipelineIndex }
