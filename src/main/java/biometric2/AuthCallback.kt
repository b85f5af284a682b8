/*
 * Turns androidx BiometricPrompt callbacks into ChallengeResult values passed to one
 * caller-supplied function. Errors are filtered by the owner's supported code set and mapped to
 * BiometricRequest reason codes. A single failed attempt reports a failure and then cancels the
 * owner's prompt.
 */
package biometric2

import androidx.biometric.BiometricPrompt

class AuthCallback(private val callback: (BiometricChallenger.ChallengeResult) -> Unit, val owner: BiometricChallengerImpl) :
    BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Codes outside supportedErrorCodes return without calling the callback at all.
        if (errorCode in BiometricChallengerImpl.supportedErrorCodes) {
            // Supported codes without a branch of their own, such as ERROR_VENDOR, ERROR_NO_SPACE
            // and ERROR_NO_DEVICE_CREDENTIAL, map to LOCK_VENDOR_SPECIFIC.
            val reason = when (errorCode) {
                BiometricPrompt.ERROR_HW_UNAVAILABLE -> BiometricRequest.HARDWARE_UNAVAILABLE
                BiometricPrompt.ERROR_NO_BIOMETRICS -> BiometricRequest.NO_BIOMETRIC_ENROLLED
                BiometricPrompt.ERROR_HW_NOT_PRESENT -> BiometricRequest.HARDWARE_NOT_PRESENT
                BiometricPrompt.ERROR_TIMEOUT -> BiometricRequest.TIMEOUT
                BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> BiometricRequest.CANCELLED_BY_USER
                BiometricPrompt.ERROR_CANCELED -> BiometricRequest.CANCELLED
                BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> BiometricRequest.LOCKED_OUT
                else -> BiometricRequest.LOCK_VENDOR_SPECIFIC
            }
            callback.invoke(BiometricChallenger.ChallengeResult.Failure(reason, errString))
        }
    }

    override fun onAuthenticationFailed() {
        callback.invoke(BiometricChallenger.ChallengeResult.Failure(BiometricRequest.LOCK_BAD_FINGERPRINT))
        // Cancelling after the report ends the prompt, so one unrecognised finger finishes the
        // whole challenge.
        owner.cancel()
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        callback.invoke(BiometricChallenger.ChallengeResult.Success)
    }

}
