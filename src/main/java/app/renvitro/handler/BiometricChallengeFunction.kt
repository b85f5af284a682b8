package app.renvitro.handler

import biometric.BiometricAuthenticationChallengeUi

internal class BiometricChallengeFunction(
    private val receiver: RenviTroContentRequestHandlerDefaultFactory,
) : suspend (String, (Any?) -> Unit, (Any?) -> Unit) -> BiometricAuthenticationChallengeUi {

    override suspend fun invoke(
        p1: String,
        p2: (Any?) -> Unit,
        p3: (Any?) -> Unit,
    ): BiometricAuthenticationChallengeUi = receiver.createBiometricAuthenticationChallengeUi(p1, p2, p3)
}
