/*
 * Exposes a CommunicateTokenProvider's getToken as a suspend function that yields a nullable
 * token.
 */
package app.entrypoint

import app.communicate.CommunicateTokenProvider

internal class TokenFunctionRef(
    private val receiver: CommunicateTokenProvider,
) : suspend () -> String? {
    override suspend operator fun invoke(): String? = receiver.getToken()
}
