/*
 * Handles any "login" action, whatever its returnApi, by building a RenviTro from the success or
 * failure URL and passing a web request for it to onLogin. When that URL is absent, it shows a
 * short error toast instead.
 */
package auth.login

import android.content.Context
import android.widget.Toast
import app.renvitro.RenviTroCreator
import app.auth.HttpRequestParams
import app.content.WebContentRequest
import edu.sfsu.m.R
import app.renvitro.RenviTroImpl

class LoginUrlParamsHandler(
    context: Context,
    private val onLogin: (WebContentRequest) -> Unit
) : LoginParamsHandler {

    private val appContext: Context = context.applicationContext

    override fun canHandle(params: LoginParams): Boolean {
        return params.loginAction == "login"
    }

    override fun handle(params: LoginParams) {
        // The URL creator has to be initialised before a RenviTro can be built.
        val getAppUrl = RenviTroCreator.getAppUrl
        val getBaseUrl = RenviTroCreator.getBaseUrl
        // handle throws before any toast or callback if the app or base URL is unset. An unset
        // application ID also throws, but only when a login URL is present.
        if (getAppUrl == null || getBaseUrl == null) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val loginRenviTro: RenviTroImpl? = params.loginUrlSuccessOrFailure?.let { loginUrl ->
            val getApplicationId = RenviTroCreator.getApplicationId
                ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
            RenviTroImpl(loginUrl, getAppUrl, getBaseUrl, getApplicationId)
        }

        if (loginRenviTro == null) {
            Toast.makeText(appContext, R.string.generic_error_description, Toast.LENGTH_SHORT)
                .show()
        } else {
            // The Referer header is added only when the params carry a referer URL; otherwise
            // headers is null.
            val requestParams = HttpRequestParams(
                requestUrl = loginRenviTro.externalUrl!!,
                headers = params.refererUrl?.let { mapOf("Referer" to it) }
            )
            onLogin(WebContentRequest(loginRenviTro, requestParams))
        }
    }
}
