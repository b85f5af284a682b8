/*
 * Turns a navigation to the login return URL into a login. matches accepts only plain URLs whose
 * original URL starts with LoginConstants.loginReturnUrl. handle builds LoginParams from the
 * request's renviTro and the referring request's parameters, then passes them to the injected
 * LoginParamsHandler.
 */
package login.renvitro

import app.audit.LoginConstants
import app.content.WebContentRequest
import app.routing.Route
import applog.Log
import auth.login.LoginParams
import auth.login.LoginParamsHandler
import content.pipeline.ContentRequestResult
import logsetup.LogSetup

class AppPackageSchemeLoginRequestHandler(
    private val loginParamsHandler: LoginParamsHandler,
) : Route {
    override fun matches(contentRequest: WebContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        val canHandle = renviTro.isPlainUrl &&
            renviTro.originalUrl?.startsWith(LoginConstants.loginReturnUrl) == true
        Log.d("canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handle(contentRequest: WebContentRequest): ContentRequestResult {
        loginParamsHandler.handle(
            LoginParams.fromRenviTro(
                renviTro = contentRequest.renviTro,
                referringParams = contentRequest.referringContentRequest?.parameters
            )
        )
        return ContentRequestResult.Ignored
    }

    companion object {
        private val TAG = LogSetup.tag("AppPackageSchemeLoginRenviTroContentRequestHandler")
    }
}
