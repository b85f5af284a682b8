/*
 * Binds an OkHttpClient to communicateGetRequest, giving a suspend function from
 * CommunicateRequest to Result<String>.
 */
package app.entrypoint

import app.messages.CommunicateRequest
import app.messages.communicateGetRequest
import okhttp3.OkHttpClient

internal class CommunicateGetFunctionRef(
    private val receiver: OkHttpClient
) : suspend (CommunicateRequest) -> Result<String> {
    override suspend operator fun invoke(request: CommunicateRequest): Result<String> =
        communicateGetRequest(receiver, request)
}
