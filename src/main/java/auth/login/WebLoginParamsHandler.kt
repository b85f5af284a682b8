/*
 * For login or logout actions with a non-blank returnApi, builds a RenviTro from returnApi and
 * copies the referrer's decoded from and referer URLs into it as parameters. It then reports the
 * RenviTro's absolute URL to onLoginResult, with the success or failure URL as the title.
 */
package auth.login

import android.content.Context
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.utils.LoginUrlHelper

class WebLoginParamsHandler(
    context: Context,
    private val onLoginResult: (url: String, title: String?) -> Unit
) : LoginParamsHandler {

    private val appContext: Context = context.applicationContext

    override fun canHandle(params: LoginParams): Boolean {
        // These actions overlap with LoginUrlParamsHandler and LogoutLoginParamsHandler, so
        // handler order in a composite list decides which one runs.
        return !params.returnApi.isNullOrBlank() && params.loginAction in listOf("login", "logout")
    }

    override fun handle(params: LoginParams) {
        // The URL creator has to be initialised before a RenviTro can be built.
        val getAppUrl = RenviTroCreator.getAppUrl
        val getBaseUrl = RenviTroCreator.getBaseUrl
        if (getAppUrl == null || getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val renviTro = params.returnApi?.let {
            val getApplicationId = RenviTroCreator.getApplicationId
                ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            RenviTroImpl(it, getAppUrl, getBaseUrl, getApplicationId)
        }

        if (renviTro != null) {
            // Each parameter is set only when present, so a missing referrer leaves both unset.
            val loginFromParam = params.loginFromUrl?.let(LoginUrlHelper::urlDecode)
            if (loginFromParam != null) {
                renviTro.putParameter("_kgologin_from_url", loginFromParam)
            }

            val refererParam = params.refererUrl?.let(LoginUrlHelper::urlDecode)
            if (refererParam != null) {
                renviTro.putParameter("_kgologin_referer_url", refererParam)
            }

            // When absoluteUrl is null, onLoginResult is not called and handle ends silently.
            val url = renviTro.absoluteUrl
            if (url != null) {
                onLoginResult(url, params.loginUrlSuccessOrFailure)
            }
        }
    }
}
