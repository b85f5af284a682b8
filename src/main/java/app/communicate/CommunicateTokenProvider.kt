/*
 * Returns a push messaging token, preferring the copy cached in shared preferences and asking
 * Firebase Messaging only when none is cached and configProvider yields a FirebaseApp, which is
 * otherwise unused. A fetched non-null token is stored under SHARED_PREF_KEY so later calls skip
 * Firebase; a null config or a null token returns null and caches nothing.
 */
package app.communicate

import android.content.SharedPreferences
import app.auth.FirebaseTokenCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class CommunicateTokenProvider(private val configProvider: () -> FirebaseApp?, private val getSharedPreferences: () -> SharedPreferences) {
    suspend fun getToken(): String? {
        return getSharedPreferences().getString(SHARED_PREF_KEY, null)
                ?: configProvider()?.let { _ ->
                    suspendCancellableCoroutine<String?> {
                        // Suspends until the token task completes; the continuation is passed to
                        // FirebaseTokenCallback as the task's completion listener.
                        FirebaseMessaging.getInstance()
                                .token
                                .addOnCompleteListener(FirebaseTokenCallback(it as CancellableContinuation<Any?>))
                    }
                }
                        ?.let { newToken ->
                            getSharedPreferences().edit()
                                    .putString(SHARED_PREF_KEY, newToken)
                                    .apply()
                            newToken
                        }
    }

    companion object {
        const val SHARED_PREF_KEY = "notifications.gcm.token"
    }
}
