/*
 * Builds an immutable LoginParams from a RenviTro's parameter map plus an optional referrer
 * RenviTro, using the companion's single shared Factory. Status, action, authority and return API
 * come from the main map, while the referer and from URLs come only from the referrer.
 */
package auth.login

import app.renvitro.MutableRenviTro
import app.renvitro.toParameters

data class LoginParams(
    val isSuccess: Boolean,
    val loginAction: String,
    val authority: String,
    val returnApi: String?,
    val loginUrlSuccessOrFailure: String?,
    val refererUrl: String?,
    val loginFromUrl: String?
) {
    companion object {
        val factory = Factory()

        fun fromRenviTro(renviTro: MutableRenviTro, referringParams: MutableRenviTro?) =
            factory.fromRenviTro(renviTro, referringParams)
    }

    class Factory {
        fun fromRenviTro(renviTro: MutableRenviTro, referrerRenviTro: MutableRenviTro?): LoginParams {
            return fromParams(renviTro.toParameters(), referrerRenviTro)
        }

        fun fromParams(
            params: Map<String, String>,
            renviTro: MutableRenviTro?
        ): LoginParams {
            // Only a status that parses to the integer 1 counts as success: "1" and "01" give
            // true, while "true", "2" or a missing key give false.
            val isSuccess = params["_kgologin_status"]?.toIntOrNull() == 1
            val loginAction = params["_kgologin_action"].orEmpty()
            val authority = params["_kgologin_authority"].orEmpty()
            val returnApi = params["_kgologin_return_api"]
            // Which URL is kept depends on isSuccess, so a failed login never carries the success
            // URL.
            val loginUrlSuccessOrFailure = if (isSuccess) {
                params["_kgologin_success_url"]
            } else {
                params["_kgologin_failure_url"]
            }

            val referrerParams = renviTro?.toParameters()
            val refererUrl = referrerParams?.get("_kgologin_referer_url")
            val loginFromUrl = referrerParams?.get("_kgologin_from_url")

            return LoginParams(
                isSuccess,
                loginAction,
                authority,
                returnApi,
                loginUrlSuccessOrFailure,
                refererUrl,
                loginFromUrl
            )
        }
    }
}
