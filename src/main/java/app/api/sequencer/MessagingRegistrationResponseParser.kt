package app.api.sequencer

import app.util.parseJson
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The registration a register or unregister request returned, with the fields of
 * RegistrationResponseParser.
 */
typealias MessagingRegistrationResponse = MessagingRegistrationApiResponse

/**
 * Reads a register.json or unregister.json reply: the fields under "response" when the reply has
 * the API envelope, otherwise at the root.
 */
object MessagingRegistrationResponseParser : (String) -> MessagingRegistrationResponse {
    override fun invoke(json: String): MessagingRegistrationResponse {
        val response = json.parseJson().get("response")?.takeIf { it.isObject }
            ?: return RegistrationResponseParser(json)
        return RegistrationResponseParser(ObjectMapper().writeValueAsString(response))
    }
}
