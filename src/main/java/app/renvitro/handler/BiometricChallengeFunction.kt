/*
 * Exposes the factory's createBiometricAuthenticationChallengeUi as a suspending function value,
 * forwarding the message and the two string callbacks in order as message, onSuccess and
 * onFailure.
 */
package app.renvitro.handler

import biometric.BiometricAuthenticationChallengeUi

internal class BiometricChallengeFunction(
    private val receiver: RenviTroContentRequestHandlerDefaultFactory,
) : suspend (String, (String) -> Unit, (String) -> Unit) -> BiometricAuthenticationChallengeUi {

    override suspend fun invoke(
        p1: String,
        p2: (String) -> Unit,
        p3: (String) -> Unit,
    ): BiometricAuthenticationChallengeUi = receiver.createBiometricAuthenticationChallengeUi(p1, p2, p3)
}
