/*
 * Turns a login or logout JSON reply into an immutable LoginApiResponse. parse reads the tree,
 * hands the root to the shared ResponseValidator, then pulls each field from the "response" node,
 * falling back to empty collections when userAttributes or options are missing. URL-valued fields
 * are percent-decoded here. The biometric flag is derived from the options list rather than
 * stored.
 */
package app.api.sequencer

import app.util.fieldsToMap
import app.util.getBooleanOrNull
import app.util.getLongOrNull
import app.util.getTextOrNull
import app.util.parseJson
import com.fasterxml.jackson.databind.JsonNode
import java.net.URLDecoder

data class LoginApiResponse(
    val actionType: Int,
    val isSuccessful: Boolean,
    val userId: String?,
    val authority: String?,
    val userAttributes: Map<String, String>,
    val returnUrl: String?,
    val loginToken: String?,
    val loginOptions: Collection<String>,
    val logoutApiUrl: String?,
    val appLockTimeoutSeconds: Long?,
    val refreshUserStateApiUrl: String?
) {
    /** Whether the site asks to offer keeping the login token for a biometric sign-in (a login option). */
    val biometricRequested: Boolean
        get() = loginOptions.contains("biometricRequested")

    /**
     * Pairs the action type chosen in parse with its login or logout flag, so both branches can
     * fill one val before the response is built.
     */
    public data class ActionTypeAndStatus(val actionType: Int, val status: Boolean)

    companion object LoginApiResponseParser {
        /** actionType of a login response and of a logout response. */
        const val ACTIONTYPE_LOGIN = ActionType.LOGIN
        const val ACTIONTYPE_LOGOUT = ActionType.LOGOUT

        public fun parse(json: String): LoginApiResponse {
            val actionAndStatus: LoginApiResponse.ActionTypeAndStatus
            val root: JsonNode = parseJson(json)
            ResponseValidator.validator.validate(root, "logintoken", "logouttoken")
            val response = root.get("response")
            // Action type 1 is a login response, 2 a logout response
            if (response.has("login")) {
                // When the helper gives null the status falls to false, yet the action type stays
                // 1 because the "login" key exists.
                val login = getBooleanOrNull(response, "login") ?: false
                actionAndStatus = LoginApiResponse.ActionTypeAndStatus(1, login)
            } else {
                // Any reply without a "login" key is taken as logout, even when "logout" is also
                // absent; the status is then false.
                val logout = getBooleanOrNull(response, "logout") ?: false
                actionAndStatus = LoginApiResponse.ActionTypeAndStatus(2, logout)
            }
            val userId = getTextOrNull(response, "userId")
            val authority = getTextOrNull(response, "authority")
            val attributes = response.get("userAttributes")?.let { fieldsToMap(it) } ?: mapOf()
            val returnUrl = getTextOrNull(response, "returnURL")?.let { URLDecoder.decode(it, "utf-8") }
            val loginToken = getTextOrNull(response, "loginTokenAPI")?.let { URLDecoder.decode(it, "utf-8") }
            val options = response.get("options")?.map({ it.asText() }) ?: listOf()
            val logoutUrl = getTextOrNull(response, "logoutTokenAPI")?.let { URLDecoder.decode(it, "utf-8") }
            // Only positive timeouts are kept: 0 or -5 becomes null, while 300 stays 300.
            val appLockTimeout = getLongOrNull(response, "appLockTimeout")?.takeIf({ it > 0 })
            val userStateUrl = getTextOrNull(response, "userAPI")?.let { URLDecoder.decode(it, "utf-8") }
            return LoginApiResponse(
                actionAndStatus.actionType,
                actionAndStatus.status,
                userId,
                authority,
                attributes,
                returnUrl,
                loginToken,
                options,
                logoutUrl,
                appLockTimeout,
                userStateUrl
            )
        }

    }
}
