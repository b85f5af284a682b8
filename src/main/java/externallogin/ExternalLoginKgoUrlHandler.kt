package externallogin

import android.content.Context
import app.content.WebContentRequest
import app.routing.ChainRouter
import app.routing.Route
import auth.login.LoginParamsHandler
import biometric.BiometricAuthenticationChallengeUi
import content.pipeline.ContentRequestResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import login.renvitro.AppPackageSchemeLoginRequestHandler
import login.renvitro.CachedTokenLoginRequestHandler
import login.renvitro.ExternalLoginContentPresenter
import login.renvitro.showLoginContent

/**
 * The kgo login links: a login with a token stored on this device signs in after a biometric
 * check, the site's return to the app's login URL hands its result to the login handlers, and
 * any other login link opens the site's login page in the login activity, its toolbar in the
 * given colour.
 */
internal class ExternalLoginKgoUrlHandler(
    context: Context,
    coroutineScope: CoroutineScope,
    fallbackHandlerProvider: () -> Route,
    loginParamsHandler: LoginParamsHandler,
    private val presenter: ExternalLoginContentPresenter,
    createBiometricAuthenticationChallengeUi: suspend (
        cachedToken: String,
        loginCallback: (argument: String) -> Unit,
        logoutCallback: (argument: String) -> Unit,
    ) -> BiometricAuthenticationChallengeUi,
    private val toolbarColor: Flow<Int>,
) : Route {
    private val context = context.applicationContext

    private val loginRoutes = ChainRouter(
        listOf(
            CachedTokenLoginRequestHandler(context, coroutineScope, loginParamsHandler, createBiometricAuthenticationChallengeUi),
            AppPackageSchemeLoginRequestHandler(loginParamsHandler),
        )
    )

    override fun matches(contentRequest: WebContentRequest): Boolean =
        loginRoutes.matches(contentRequest) || contentRequest.renviTro.hasParameter("_kgologin_action")

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult? {
        if (loginRoutes.matches(contentRequest)) return loginRoutes.handle(contentRequest)
        presenter.showLoginContent(contentRequest.renviTro, context, toolbarColor)
        return ContentRequestResult.Consumed
    }
}
