/*
 * Parses registration JSON text into a MessagingRegistrationResponse, reading the same snake_case
 * keys DeviceRegistrationJsonWriter writes.
 */
package app.api.sequencer

import app.util.getLongOrNull
import app.util.getTextOrNull
import app.util.parseJson

object RegistrationResponseParser : (String) -> MessagingRegistrationResponse {

    override fun invoke(json: String): MessagingRegistrationResponse {
        val rootNode = json.parseJson()
        // Each field is read on its own, so a missing key leaves only that field null;
        // token_expires is read as a long.
        return MessagingRegistrationResponse(
            deviceId = rootNode.getTextOrNull("device_id"),
            passKey = rootNode.getTextOrNull("pass_key"),
            messagingUrl = rootNode.getTextOrNull("messaging_url"),
            appId = rootNode.getTextOrNull("app_id"),
            targetType = rootNode.getTextOrNull("target_type"),
            token = rootNode.getTextOrNull("token"),
            tokenExpires = rootNode.getLongOrNull("token_expires")
        )
    }
}
