/*
 * Describes one biometric prompt: title, subtitle and description text, the negative button label,
 * and whether device credentials may replace biometrics.
 */
package biometric2

data class BiometricRequest(
    val title: String,
    val negativeButtonText: String,
    val allowPinPatternPasswordIfSupported : Boolean = true,
    val subtitle: String? = null,
    val description: String? = null
) {
    /**
     * Reason codes that AuthCallback sets when it maps a prompt error or a failed attempt.
     */
    companion object {
        // Reasons carried by ChallengeResult.Failure
        const val HARDWARE_UNAVAILABLE = 1
        const val NO_BIOMETRIC_ENROLLED = 2
        const val HARDWARE_NOT_PRESENT = 3
        const val TIMEOUT = 4
        const val LOCKED_OUT = 5
        const val CANCELLED_BY_USER = 6
        const val CANCELLED = 7
        const val LOCK_VENDOR_SPECIFIC = 8
        const val LOCK_BAD_FINGERPRINT = 9
    }
}
