/*
 * Signs the user out of an authority by calling its logout URL through OkHttp and bridging the
 * asynchronous callback into a suspend function. The shared urlResolver builds that URL from a
 * logout token stored in LoginResultDataPersistor's global preferences, so the persistor must be
 * initialized first. A successful response body is parsed as a LoginApiResponse and saved, and its
 * returnUrl becomes the value recorded for the authority. Errors from the URL lookup, the request
 * or the parsing are caught and logged by signOutAuthority rather than thrown to its callers.
 */
package biometric

import app.api.sequencer.LoginApiResponse
import app.auth.HttpRequestFactory
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import logging.Log2
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class LogoutClient {

    /**
     * Initiates a sign out from a specific authority and retrieves the logout token.
     *
     * @param kgoAuthority The KGO authority to sign out from.
     * @param resultTokens A mutable map to store the obtained logout tokens.
     */
    public suspend fun signOutAuthority(kgoAuthority: String, resultTokens: MutableMap<String, String>) {
        // Exceptions thrown here or resumed into the continuation are caught and logged, and the
        // map gets no entry for that authority.
        runCatching {
            val logoutToken = requestLogoutToken(kgoAuthority)

            // Store the logout token if one was returned
            logoutToken?.let {
                // Only a non-null result is stored, under the authority as key.
                resultTokens[kgoAuthority] = logoutToken
            }
        }.onFailure {
            Log2.d(it, "Error signing out from authority ${kgoAuthority}")
        }
    }

    /**
     * The coroutine stays suspended until one of the failure paths below or LogoutCallback calls
     * resumeWith.
     */
    private suspend fun requestLogoutToken(kgoAuthority: String) = suspendCoroutine<String?> { continuation ->
        val logoutUrl = urlResolver.getLogoutUrl(kgoAuthority)
        if(logoutUrl != null) {
            val callback = LogoutCallback(continuation, this)

            val client = HttpRequestFactory.client()
            // A null builder resumes with a failure instead of sending. FORCE_NETWORK makes the
            // request bypass the HTTP cache.
            HttpRequestFactory.requestBuilder(logoutUrl)?.let { builder ->
                client.newCall(
                    builder.build().newBuilder()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build()
                ).enqueue(callback)
            } ?: continuation.resumeWith(Result.failure(Exception("Error building logout request for authority ${kgoAuthority}")))
        } else {
            continuation.resumeWith(Result.failure(Exception("Error getting logout API URL for authority ${kgoAuthority}")))
        }
    }

    /**
     * OkHttp calls this on its own thread, and it turns the response into the continuation's
     * result.
     */
    private class LogoutCallback(private val continuation: Continuation<String?>, private val logoutClient: LogoutClient) : Callback {

        override fun onResponse(call: Call, response: Response) {
            // use closes the response after the body is read. A non-success status gives null,
            // which ends in the "No response body" failure.
            val responseBody = response.use {
                if (it.isSuccessful) {
                    it.body?.string()
                } else {
                    null
                }
            }

            if (responseBody != null) {
                val loginResponse = try {
                    LoginApiResponse.parse(responseBody)
                } catch (e: Exception) {
                    // The return stops the save below from running after the continuation has
                    // already been resumed with the parse error.
                    continuation.resumeWith(Result.failure(e))
                    return
                }
                // The continuation resumes only when the save reports completion, and the parsed
                // returnUrl becomes the result.
                LoginResultDataPersistor.saveLoginResponse(loginResponse) {
                    continuation.resumeWith(Result.success(loginResponse.returnUrl))
                }
            } else {
                continuation.resumeWith(Result.failure(Exception("No response body")))
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWith(Result.failure(e))
        }
    }

    /**
     * Builds the logout URL for an authority from its stored logout token.
     */
    class LogoutUrlResolver {
        /**
         * Returns null when no token is stored under "logout-token-" plus the authority. Throws if
         * the persistor is not initialized or RenviTroCreator has no app or base URL.
         */
        fun getLogoutUrl(kgoAuthority: String): String? {
            // The receiver of let is ignored; the value of the block is the result.
            return LoginConstants.BEGIN.let { _ ->
                if(LoginResultDataPersistor.initialized) {
                    // Get the preferences
                    val preferences = LoginResultDataPersistor.getGlobalPreferences()
                    val token = preferences.getString(String.format("logout-token-%s", kgoAuthority), null)

                    token?.let {
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw Exception("RenviTroCreator.init() must be called before calling create()")
                        }
                        RenviTroImpl(
                            it, RenviTroCreator.getAppUrl!!, RenviTroCreator.getBaseUrl!!, RenviTroCreator.getApplicationId!!
                        ).build()
                    }
                }
                else throw Exception("Call init() first to initialize this object with dependencies")
            }
        }
    }

    public companion object {
        /**
         * One resolver shared by every caller, including the challenge UI, which uses it to choose
         * between onFailure and a background sign-out.
         */
        public val urlResolver: LogoutUrlResolver = LogoutUrlResolver()
    }
}
