/*
 * Shows an androidx BiometricPrompt for a BiometricRequest, letting the device PIN, pattern or
 * password stand in when the request permits it and the keyguard is secure. issueChallenge checks
 * eligibility, cancels any earlier prompt, stores the new one and starts authentication on the
 * main dispatcher. AuthCallback calls cancel after a failed attempt, which clears the stored
 * prompt.
 */
package biometric2

import android.app.KeyguardManager
import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class BiometricChallengerImpl(context: Context, private val coroutineScope: CoroutineScope) :
    BiometricChallenger {
    /**
     * Only the application context is kept; the activity comes with each issueChallenge call
     * instead.
     */
    private val appContext = context.applicationContext
    private val biometricManager by lazy { BiometricManager.from(appContext) }
    /**
     * The prompt currently showing, or null; replaced by issueChallenge and cleared by cancel.
     */
    private var biometricPrompt: BiometricPrompt? = null


    override fun cancel() {
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
    }

    companion object {
        // Error codes that are reported to the callback; all others are ignored
        val supportedErrorCodes = setOf(
            BiometricPrompt.ERROR_HW_UNAVAILABLE,
            BiometricPrompt.ERROR_NO_BIOMETRICS,
            BiometricPrompt.ERROR_TIMEOUT,
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_LOCKOUT,
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT,
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
            BiometricPrompt.ERROR_HW_NOT_PRESENT,
            BiometricPrompt.ERROR_NEGATIVE_BUTTON,
            BiometricPrompt.ERROR_VENDOR,
            BiometricPrompt.ERROR_CANCELED,
            BiometricPrompt.ERROR_NO_SPACE
        )
    }

    override fun issueChallenge(
        request: BiometricRequest,
        activity: BaseActivity,
        callback: (BiometricChallenger.ChallengeResult) -> Unit
    ) {
        // Throws when neither enrolled biometrics nor an allowed secure device credential is
        // available.
        if (!canIssueChallenge(request)) throw Exception("Call canIssueChallenge() before calling issueChallenge()")
        // Ends any earlier prompt so at most one challenge from this instance is active.
        cancel()
        val authCallback = AuthCallback(callback, this)

        val executor = ContextCompat.getMainExecutor(appContext)
        val prompt = BiometricPrompt(activity, executor, authCallback).also {
            biometricPrompt = it
        }

        val title: String = request.title
        val subtitle: String? = request.subtitle
        val description: String? = request.description
        val allowDeviceCredential = request.allowPinPatternPasswordIfSupported && isDeviceSecure()
        // The androidx builder rejects a negative button when device credentials are allowed, so
        // the text is set only otherwise.
        val negativeButtonText: String? = if (allowDeviceCredential) null else request.negativeButtonText
        val promptInfo =
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .apply { if (negativeButtonText != null) setNegativeButtonText(negativeButtonText) }
                .setDeviceCredentialAllowed(allowDeviceCredential)
                .build()
        // Authentication starts on the Main dispatcher of the given scope; if that scope is
        // already cancelled, the prompt never appears.
        coroutineScope.launch(Dispatchers.Main) {
            prompt.authenticate(promptInfo)
        }

    }

    /**
     * Example: no fingerprint enrolled, but allowPinPatternPasswordIfSupported is true on a device
     * with a PIN, so this returns true.
     */
    override fun canIssueChallenge(request: BiometricRequest)
    = biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS ||
            (request.allowPinPatternPasswordIfSupported && isDeviceSecure())



    /**
     * Treated as not secure when the KeyguardManager service cannot be obtained.
     */
    private fun isDeviceSecure() = ContextCompat.getSystemService(appContext, KeyguardManager::class.java)?.isDeviceSecure ?: false
}
