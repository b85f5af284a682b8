/*
 * Serializes a registration response into a flat JSON object whose snake_case keys are the same
 * ones RegistrationResponseParser reads, so writer and parser round-trip. A new ObjectMapper is
 * built on each call.
 */
package app.api.sequencer

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

object DeviceRegistrationJsonWriter : (MessagingRegistrationResponse?) -> String? {

    override operator fun invoke(
        deviceRegistrationResponse: MessagingRegistrationResponse?
    ): String? {
        // A null response yields null rather than JSON text, while a null field inside a response
        // is written as JSON null.
        deviceRegistrationResponse ?: return null
        val objectMapper = ObjectMapper()
        val rootNode: ObjectNode = objectMapper.createObjectNode()
        rootNode.put("device_id", deviceRegistrationResponse.deviceId)
        rootNode.put("pass_key", deviceRegistrationResponse.passKey)
        rootNode.put("messaging_url", deviceRegistrationResponse.messagingUrl)
        rootNode.put("app_id", deviceRegistrationResponse.appId)
        rootNode.put("target_type", deviceRegistrationResponse.targetType)
        rootNode.put("token", deviceRegistrationResponse.token)
        rootNode.put("token_expires", deviceRegistrationResponse.tokenExpires)
        return objectMapper.writeValueAsString(rootNode)
    }
}
