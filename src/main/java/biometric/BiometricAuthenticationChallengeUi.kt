package biometric

import android.content.Context
import androidx.appcompat.app.AlertDialog
import base.Activity2
import biometric2.BiometricChallenger
import biometric2.BiometricChallenger.ChallengeResult
import biometric2.BiometricChallengerImpl
import biometric2.BiometricRequest
import biometric2.isLockedOut
import edu.sfsu.m.R
import extensions.dismissSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.utils.IntentHelper

/**
 *  UI for starting the authentication challenge.
 */
public class BiometricAuthenticationChallengeUi(
    private val activity: Activity2,
    private val coroutineScope: CoroutineScope,
    private val url: String,
    private val doLoginRequest: (loginUrl: String) -> Unit,
    private val onFailure: ((url: String) -> Unit)?
) {
    private val context = activity.applicationContext
    /**
     * Built lazily, so no challenger exists until the first challenge is attempted.
     */
    private val biometricManagerLazy = lazy<BiometricChallenger> { BiometricChallengerImpl(context, coroutineScope) }
    private val biometricManager by biometricManagerLazy

    private var dialog: AlertDialog? = null

    private fun startAuthentication(activity: Activity2, url: String): Boolean {
        val request = loginBiometricRequest(context)

        // Returning false here makes show() run its fallback instead of a challenge.
        return if(biometricManager.canIssueChallenge(request)) {
            biometricManager.issueChallenge(request, activity) { result: ChallengeResult ->
                if (result is ChallengeResult.Success) {
                    // A success that arrives after the activity is finishing or destroyed is
                    // ignored, so no login request is started for a gone screen.
                    if (!this.activity.isFinishing && !this.activity.isDestroyed) {
                        hide()
                        // Logs in with the constructor url, not the url parameter.
                        doLoginRequest.invoke(this.url)
                    }
                } else {
                    if(result.isLockedOut) {
                        // Any earlier dialog is dismissed before a new lockout dialog is shown, so
                        // retrying does not stack dialogs.
                        synchronized(this) {
                            dialog?.dismissSafely()
                            dialog = null
                        }

                        dialog = IntentHelper.showLockoutDialog(
                            activity,
                            onRetryAuthentication = {
                                startAuthentication(activity, url)
                            }, onUsePassword = {
                                val logoutUrl = LogoutClient.urlResolver.getLogoutUrl(url)

                                if(onFailure != null && logoutUrl != null) {
                                    // The caller gets the logout URL only when both the callback
                                    // and the URL exist; otherwise the sign-out request is sent
                                    // from here.
                                    onFailure.invoke(logoutUrl)
                                }
                                else {
                                    coroutineScope.launch {
                                        signOut(url)
                                    }
                                }
                            })
                    } else {
                        // Any other failed result
                        biometricManager.cancel()
                        hide()
                    }
                }
            }
            // True means the challenge was issued; the outcome arrives later through the callback.
            true
        } else {
            // The challenge cannot be issued
            false
        }
    }

    private fun hide() {
        coroutineScope.launch {
            // Dismissing the dialog is UI work, and hide() can be called from the result callback,
            // so it switches to the main thread.
            withContext(Dispatchers.Main) {
                biometricManager.cancel()

                synchronized(this@BiometricAuthenticationChallengeUi) {
                    dialog?.dismissSafely()
                    dialog = null
                }
            }
        }
    }

    /**
     * Shows the biometric authentication challenge
     * @param url - authority URL, also used for signing out
     * @param onFallback - What to do if this challenge cannot be fulfilled
     */
    public fun show(url: String, onFallback: () -> Unit) {
        coroutineScope.launch {
            // Starting the challenge shows UI, so it runs on the main thread.
            withContext(Dispatchers.Main) {
                if (! startAuthentication(activity, url)) {
                    onFallback()
                }
            }
        }
    }

    private suspend fun signOut(url: String) {
        val logoutClient = LogoutClient()
        val authorities = listOf(url)
        val resultTokens = LinkedHashMap<String, String>()
        // Returns only after every launched sign-out finishes; errors are logged inside
        // signOutAuthority, so one failure does not cancel the others.
        kotlinx.coroutines.coroutineScope {
            authorities.forEach { authority ->
                launch {
                    logoutClient.signOutAuthority(authority, resultTokens)
                }
            }
        }
    }
}

/**
 * The prompt for signing in with biometrics, titled with the application's name.
 */
private fun loginBiometricRequest(context: Context) = BiometricRequest(
    context.getString(
        R.string.biometric_challenge_login_title_format,
        context.getString(R.string.app_name)
    ),
    context.getString(R.string.biometric_challenge_login_negative_button)
)
