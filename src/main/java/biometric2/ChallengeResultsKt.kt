/*
 * Extension property that is true only for a Failure whose reason is CANCELLED_BY_USER.
 */
package biometric2

val BiometricChallenger.ChallengeResult.isLockedOut : Boolean
get() = (this as? BiometricChallenger.ChallengeResult.Failure)?.reason == BiometricRequest.CANCELLED_BY_USER
